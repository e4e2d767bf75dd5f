# Stand-in for the project's schema web server, for Validate > online:
# serves src/main/resources/wxtscript.xsd at http://localhost:8765/wxtscript.xsd
import http.server, os

XSD = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources", "wxtscript.xsd")

class Handler(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        if self.path != "/wxtscript.xsd":
            return self.send_error(404)
        with open(XSD, "rb") as f:
            body = f.read()
        self.send_response(200)
        self.send_header("Content-Type", "application/xml")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command == "GET":
            self.wfile.write(body)
    do_HEAD = do_GET

http.server.HTTPServer(("127.0.0.1", 8765), Handler).serve_forever()
