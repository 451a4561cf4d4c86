/*
 * Draws optional branding on each page of an iText PDF: a header image when a page starts, and a
 * full-page background and a footer image when it ends. The value of useTemplate decides what
 * appears: 1 selects the background from templateImage, and 2 selects the header and footer
 * images. Each image name is resolved to a file through FileStorageComponent under the same
 * signature folder and then loaded with Image.getInstance. Failures are logged and swallowed, so a
 * missing or unreadable image leaves the page without it and does not stop the document.
 */
package com.cyralor.onerx.auth.util.prescription;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.cyralor.onerx.service.component.FileStorageComponent;

import java.io.IOException;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HeaderFooterPageEvent extends PdfPageEventHelper {
	
	private static final Logger log = LogManager.getLogger(HeaderFooterPageEvent.class);

	private String headerImage;
	private String footerImage;
    private String templateImage;
    private Integer useTemplate;
    @Resource(name = "fileStorageComponent")
    private FileStorageComponent fileStorageComponent;
    
    public void onStartPage(PdfWriter writer, Document document) {
    	addImage(writer,document,true);
    }

    public void onEndPage(PdfWriter writer, Document document) {
        // The background goes on the under-content layer, so it sits beneath the page's text
        // whatever order it is drawn in relative to the footer.
        addBackground(writer, document, false);
    	addImage(writer,document,false);
    	
    }
    protected void addBackground(PdfWriter writer,Document document,boolean Isheader) {
        // Integer.valueOf(1).equals tolerates a null useTemplate, which simply skips the
        // background.
        if (!Integer.valueOf(1).equals(useTemplate) || StringUtils.isBlank(templateImage)) {
            return;
        }
        
        try {
            final String path = fileStorageComponent.getFilePath(templateImage, "/doctor/prescription/signature/");
            final Image background = Image.getInstance(path);

            final float width  = document.getPageSize().getWidth();
            final float height = document.getPageSize().getHeight();

            final PdfContentByte canvas = writer.getDirectContentUnder();
            // The matrix scales the image to exactly the page width and height from the
            // bottom-left corner, so it fills the page whatever its own aspect ratio.
            canvas.addImage(background, width, 0, 0, height, 0, 0);
        } catch (BadElementException | IOException e) {
            log.error(e);
        } catch (DocumentException e) {
            log.error(e);
        }catch(Exception e) {
        	log.error("error while adding header or footer");
        }
    }
    protected void addImage(PdfWriter writer,Document document,boolean Isheader) {
		try {
			// useTemplate is unboxed here, so a null value lands in the last catch block and only
			// the generic message is logged.
			if(Isheader && useTemplate == 2) {
				if(StringUtils.isNotBlank(headerImage)) {
					final String path = fileStorageComponent.getFilePath(headerImage, "/doctor/prescription/signature/");

					Image img = Image.getInstance(path);
					
       
					PdfPTable table_header = new PdfPTable(1);
					table_header.setWidths(new int[] { 100 });
					// A locked width of 527 points with the top-left corner at x 30 and y 803
					// places the header from x 30 to 557, in a 70-point row with a light gray rule
					// below it.
					table_header.setTotalWidth(527);
					table_header.setLockedWidth(true);
					table_header.getDefaultCell().setFixedHeight(70);
					table_header.getDefaultCell().setBorder(Rectangle.BOTTOM);
					table_header.getDefaultCell().setBorderColor(BaseColor.LIGHT_GRAY);
					table_header.addCell(img);
       
				
					table_header.writeSelectedRows(0, -1, 30, 803, writer.getDirectContent());
				}
			}else {
				if(StringUtils.isNotBlank(footerImage) && useTemplate == 2) {
					final String path = fileStorageComponent.getFilePath(footerImage, "/doctor/prescription/signature/");

					Image img = Image.getInstance(path);
					PdfPTable table = new PdfPTable(1);


					table.setWidths(new int[] { 200 });
					table.setTotalWidth(800);
					table.setWidthPercentage(100);
					table.setLockedWidth(true);
					table.getDefaultCell().setFixedHeight(70);
					table.getDefaultCell().setBorder(0);
					table.getDefaultCell().setBorderColor(BaseColor.LIGHT_GRAY);
					table.addCell(img);
					
					PdfContentByte canvas=writer.getDirectContent();
					// Marking the footer as an artifact lets tagged-PDF readers treat it as page
					// decoration rather than document text.
					canvas.beginMarkedContentSequence(PdfName.ARTIFACT);
					
					// The table's top edge is at y 120, so the 70-point footer row spans y 120
					// down to 50.
					table.writeSelectedRows(0, -1, 30,120, canvas);
					
					canvas.endMarkedContentSequence();
				}
			}
		} catch (BadElementException | IOException e) {
			log.error(e);
		} catch (DocumentException e) {
			log.error(e);
		}catch(Exception e) {
			log.error("error while adding header or footer");
		}
    }

    public HeaderFooterPageEvent(String headerImage, String footerImage, String templateImage,
			Integer useTemplate, FileStorageComponent fileStorageComponent) {
		super();
		this.headerImage = headerImage;
		this.footerImage = footerImage;
		this.templateImage = templateImage;
		this.useTemplate = useTemplate;
		this.fileStorageComponent = fileStorageComponent;
	}
    
	/**
	 * Leaves every field null, so addBackground returns early and the footer branch draws nothing,
	 * because no footer image is set.
	 */
	public HeaderFooterPageEvent() {}

}
