// Only the lines between BEGIN and END are imported.
//BEGIN
public class hello {
    /**
     * Prints one line, Hello, to standard output; the arguments are ignored.
     */
    public static void main(String[] args) { System.out.println("Hello"); }
}
//END
