/*
 * Builds a single PDF from uploaded files. mergeMultipart reads each file, passes PDFs through by
 * their %PDF header and renders anything else as one A4 page via imageToA4Pdf. mergePdfs then
 * joins the parts in upload order. Problems the uploader can cause become INVALID_INPUT, while a
 * failed merge becomes INTERNAL_ERROR. The class holds no state and cannot be instantiated.
 */
package dalmelia.cexport.global.pdf;

import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.global.image.ImageOrientationUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import lombok.extern.slf4j.Slf4j;

import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.springframework.web.multipart.MultipartFile;

/**
 * 업로드 파일(PDF·이미지)을 PDF 한 부로 합친다. 이미지는 A4 한 장에 비율을 지켜 맞춰 넣는다.
 */
@Slf4j
public final class PdfMergeUtil {

    /** A4 여백(pt). */
    private static final float MARGIN = 20f;

    private PdfMergeUtil() {
    }

    /** PDF 시그니처(%PDF) 로 시작하는지. */
    public static boolean isPdf(byte[] bytes) {
        // Only the first four bytes are checked, so a file counts as PDF purely by this header,
        // whatever its name or declared type.
        return bytes != null && bytes.length >= 4
                && bytes[0] == '%' && bytes[1] == 'P' && bytes[2] == 'D' && bytes[3] == 'F';
    }

    /** 업로드 파일들을 순서대로 PDF 하나로. PDF 는 그대로, 이미지는 A4 페이지로 바꿔 넣는다. */
    public static byte[] mergeMultipart(List<MultipartFile> files) {
        if (files == null || files.isEmpty()) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "업로드된 파일이 없습니다.");
        }
        List<byte[]> parts = new ArrayList<>();
        for (MultipartFile f : files) {
            // Null or empty entries are skipped rather than rejected; if every entry is skipped,
            // the check after the loop reports that nothing was uploaded.
            if (f == null || f.isEmpty()) continue;
            byte[] bytes;
            try {
                bytes = f.getBytes();
            } catch (IOException e) {
                throw new BusinessException(ErrorCode.INVALID_INPUT, "파일을 읽지 못했습니다: " + f.getOriginalFilename(), e);
            }
            if (isPdf(bytes)) {
                parts.add(bytes);
            } else {
                byte[] pdf = imageToA4Pdf(bytes, f.getOriginalFilename());
                // imageToA4Pdf signals every failure with an empty array, and this turns it into
                // an error naming the offending file.
                if (pdf.length == 0) {
                    throw new BusinessException(ErrorCode.INVALID_INPUT,
                            "PDF 또는 이미지 파일만 올릴 수 있습니다: " + f.getOriginalFilename());
                }
                parts.add(pdf);
            }
        }
        if (parts.isEmpty()) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "업로드된 파일이 없습니다.");
        }
        return mergePdfs(parts);
    }

    /** PDF 바이트들을 순서대로 이어 붙인다. 하나뿐이면 그대로 돌려준다. */
    public static byte[] mergePdfs(List<byte[]> pdfs) {
        if (pdfs == null || pdfs.isEmpty()) return new byte[0];
        // A single part is returned as given, without being parsed by PDFBox.
        if (pdfs.size() == 1) return pdfs.get(0);
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDFMergerUtility merger = new PDFMergerUtility();
            for (byte[] pdf : pdfs) {
                merger.addSource(new ByteArrayInputStream(pdf));
            }
            merger.setDestinationStream(out);
            // The merge keeps everything in heap memory, so memory use grows with the total size
            // of the inputs.
            merger.mergeDocuments(MemoryUsageSetting.setupMainMemoryOnly());
            return out.toByteArray();
        } catch (IOException e) {
            throw new BusinessException(ErrorCode.INTERNAL_ERROR, "PDF 병합에 실패했습니다.", e);
        }
    }

    /**
     * 이미지 한 장을 A4 세로 페이지 가운데에 맞춰 넣은 PDF. 읽을 수 없는 이미지면 빈 배열.
     *
     * @param name 문서 제목으로 남길 이름 (로그·메타데이터용)
     */
    public static byte[] imageToA4Pdf(byte[] imageBytes, String name) {
        if (imageBytes == null || imageBytes.length == 0) return new byte[0];
        try {
            // The bytes pass through ImageOrientationUtil.applyExifOrientation before decoding, so
            // the page shows the image as that call returns it.
            byte[] oriented = ImageOrientationUtil.applyExifOrientation(imageBytes, name);
            // ImageIO.read returns null when no installed reader recognises the bytes.
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(oriented));
            if (img == null) {
                log.warn("[PdfMergeUtil] 이미지로 읽을 수 없음: {}", name);
                return new byte[0];
            }
            try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                if (name != null) doc.getDocumentInformation().setTitle(name);
                PDImageXObject xo = LosslessFactory.createFromImage(doc, img);
                float boxW = PDRectangle.A4.getWidth() - 2 * MARGIN;
                float boxH = PDRectangle.A4.getHeight() - 2 * MARGIN;
                // The smaller ratio fits the image inside the box while keeping its aspect, and
                // small images are scaled up too. Example: a 1000×500 image in the box of about
                // 555×802 pt gives a scale of about 0.555 and a size of 555×278, placed at x 20
                // and y about 282.
                float scale = Math.min(boxW / img.getWidth(), boxH / img.getHeight());
                float w = img.getWidth() * scale;
                float h = img.getHeight() * scale;
                float x = (PDRectangle.A4.getWidth() - w) / 2;
                // PDF coordinates start at the bottom left, but centering is symmetric, so the
                // same formula works on both axes.
                float y = (PDRectangle.A4.getHeight() - h) / 2;
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.drawImage(xo, x, y, w, h);
                }
                doc.save(out);
                return out.toByteArray();
            }
        } catch (Exception e) {
            // Any failure, including decoding errors, is logged and returned as an empty array
            // rather than thrown.
            log.warn("[PdfMergeUtil] 이미지 → PDF 변환 실패 name={} err={}", name, e.getMessage());
            return new byte[0];
        }
    }
}
