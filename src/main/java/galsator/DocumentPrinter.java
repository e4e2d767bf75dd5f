package galsator;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import wxtutils.reporter;

/**
 * Prints, and previews, a document with a header on top and a footer at the bottom
 * of each page; the content is split over as many pages as it needs.
 * Paper sizes are in points (1/72 inch).
 */
public class DocumentPrinter
	{
	/** the margin around the printed area, in points */
	static final double MARGIN=36.0;
	/** the chosen paper and orientation */
	protected PageFormat m_pageFormat=new PageFormat();

	/**
	 * The paper size is in points and the printable area is inset by MARGIN on every side. For
	 * example, A4 at 595 x 842 leaves 523 x 770 to print on. The orientation is a PageFormat
	 * constant.
	 */
	public DocumentPrinter(double width,double height,int orientation)
		{
		Paper paper=new Paper();
		paper.setSize(width,height);
		// The imageable area is set in the paper's own portrait axes. PageFormat turns it for
		// landscape.
		paper.setImageableArea(MARGIN,MARGIN,width-2*MARGIN,height-2*MARGIN);
		m_pageFormat.setPaper(paper);
		m_pageFormat.setOrientation(orientation);
		}

	public double getPaperWidth() { return m_pageFormat.getPaper().getWidth(); }
	public double getPaperHeight() { return m_pageFormat.getPaper().getHeight(); }
	public int getPaperOrientation() { return m_pageFormat.getOrientation(); }

	/** Java's page dialog; the paper and orientation chosen there are kept. */
	public void pageDialog()
		{
		// When the dialog is cancelled, the format passed in comes back unchanged, so the old
		// choice stays.
		m_pageFormat=PrinterJob.getPrinterJob().pageDialog(m_pageFormat);
		}

	/** Prints on the printer the print dialog gives; nothing when the dialog is cancelled. */
	public void print(JEditorPane content,JEditorPane header,JEditorPane footer)
		{
		PrinterJob job=PrinterJob.getPrinterJob();
		// A new pagePrinter is made for each job, so the page breaks are found again for the
		// current panes.
		job.setPrintable(new pagePrinter(content,header,footer),m_pageFormat);
		// printDialog returns false on cancel.
		if(!job.printDialog()) return;
		try { job.print(); }
		catch(PrinterException e)
			{
			// a spooler failure keeps its reason in the cause
			Throwable why=(e.getCause()!=null)?e.getCause():e;
			JOptionPane.showMessageDialog(null,reporter.getBundleString("print_failed",why.getMessage()),"",JOptionPane.ERROR_MESSAGE);
			}
		}

	/** Shows the pages as print would print them, in a dialog. */
	public void preview(JFrame owner,JEditorPane content,JEditorPane header,JEditorPane footer)
		{
		// Preview uses the same Printable as print, so its pages break where the printed ones do.
		pagePrinter pp=new pagePrinter(content,header,footer);
		JPanel pages=new JPanel();
		pages.setLayout(new BoxLayout(pages,BoxLayout.Y_AXIS));
		pages.setBackground(Color.gray);
		// These sizes come after orientation, so a landscape page gives a wide image, at one pixel
		// per point.
		int w=(int)Math.ceil(m_pageFormat.getWidth()), h=(int)Math.ceil(m_pageFormat.getHeight());
		for(int ix=0;;ix++)
			{
			// Each page gets a fresh white image because print draws only the panes and not the
			// paper.
			BufferedImage img=new BufferedImage(w,h,BufferedImage.TYPE_INT_RGB);
			Graphics2D g=img.createGraphics();
			g.setColor(Color.white);
			g.fillRect(0,0,w,h);
			int result=pp.print(g,m_pageFormat,ix);
			g.dispose();
			// Page 0 always exists, even for empty content. The image made for the first index
			// past the end is dropped.
			if(result!=Printable.PAGE_EXISTS) break;
			JLabel page=new JLabel(new ImageIcon(img));
			page.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
			pages.add(page);
			}
		JDialog dialog=new JDialog(owner,reporter.getBundleString("print_preview_title"),true);
		JScrollPane scroll=new JScrollPane(pages);
		scroll.getVerticalScrollBar().setUnitIncrement(20);
		dialog.getContentPane().add(scroll);
		// The dialog is 60 wider and taller than a page, to leave room for the borders and the
		// scroll bar. Its height is capped at 800.
		dialog.setSize(w+60,Math.min(h+60,800));
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
		}

	//-------------------------------------------------------------------
	/**
	 * Lays the panes out to the imageable width and draws one page: header, the page's
	 * slice of the content, footer. A "- 0 -" in the footer becomes the page number.
	 */
	static class pagePrinter implements Printable
		{
		/**
		 * Printing resizes these panes, and it overwrites the footer text on every page.
		 */
		JEditorPane m_content, m_header, m_footer;
		/** the footer as given, with "- 0 -" where the page number goes */
		String m_footerText;
		/** the width and body height the breaks were found for */
		int m_width=-1, m_body=-1;
		/** the content's y offset at the top of each page */
		Vector m_breaks=new Vector();

		pagePrinter(JEditorPane content,JEditorPane header,JEditorPane footer)
			{
			m_content=content; m_header=header; m_footer=footer;
			// The footer is kept as given, so each page replaces "- 0 -" in the original text and
			// not the number left by the previous page.
			m_footerText=footer.getText();
			}

		/** Sizes the pane to width w and returns its height there. */
		static int fit(JEditorPane pane,int w)
			{
			// The first, very tall size lets the pane wrap at width w and report the height it
			// needs there. The second size gives it exactly that height.
			pane.setSize(w,Short.MAX_VALUE);
			int h=pane.getPreferredSize().height;
			pane.setSize(w,h);
			return h;
			}

		/** Finds the page tops in the content, moving each break up to the start of a line. */
		void findBreaks(int w,int body)
			{
			// The width and body height are recorded so that print only finds the breaks again
			// when one of them changes.
			m_width=w; m_body=body;
			m_breaks.clear();
			int height=fit(m_content,w);
			int top=0;
			// Page n runs from entry n to entry n+1, so the number of pages is size-1.
			m_breaks.add(Integer.valueOf(0));
			while(top+body<height)
				{
				int next=top+body;
				Rectangle r=null;
				// This finds the text position under the cut and then the top of that line.
				try { r=m_content.modelToView(m_content.viewToModel(new Point(0,next))); }
				catch(Exception e) {;}
				// Moving the break to the top of that line keeps the line whole on the next page.
				// For example, with top 0, body 700 and a line at 690, the break is 690. If the
				// line starts at top, as a line taller than the body does, the hard cut is kept so
				// the loop still advances.
				if(r!=null && r.y>top && r.y<next) next=r.y;
				m_breaks.add(Integer.valueOf(next));
				top=next;
				}
			// The content height closes the last page.
			m_breaks.add(Integer.valueOf(height));
			}

		public int print(Graphics g,PageFormat pf,int pageIndex)
			{
			int x=(int)pf.getImageableX(), y=(int)pf.getImageableY();
			int w=(int)pf.getImageableWidth(), h=(int)pf.getImageableHeight();
			// The page number is put in before the footer is measured, so the footer's height fits
			// its text.
			m_footer.setText(m_footerText.replace("- 0 -","- "+(pageIndex+1)+" -"));
			int headerHeight=fit(m_header,w);
			int footerHeight=fit(m_footer,w);
			// The body is at least 1 so that findBreaks moves forward even when the header and
			// footer fill the page.
			int body=Math.max(h-headerHeight-footerHeight,1);
			if(w!=m_width || body!=m_body) findBreaks(w,body);
			// The index is past the last page.
			if(pageIndex>=m_breaks.size()-1) return NO_SUCH_PAGE;
			int top=((Integer)m_breaks.elementAt(pageIndex)).intValue();
			int bottom=((Integer)m_breaks.elementAt(pageIndex+1)).intValue();

			Graphics gh=g.create(x,y,w,headerHeight);
			m_header.print(gh);
			gh.dispose();
			// The content slice is clipped to the page's height. The translate brings content
			// y=top to the top of the slice, and anything below bottom is clipped away.
			Graphics gc=g.create(x,y+headerHeight,w,bottom-top);
			gc.translate(0,-top);
			m_content.print(gc);
			gc.dispose();
			// The footer sits at the bottom of the imageable area, wherever the content ends.
			Graphics gf=g.create(x,y+h-footerHeight,w,footerHeight);
			m_footer.print(gf);
			gf.dispose();
			return PAGE_EXISTS;
			}
		}
	}
