package dalmelia.cexport.global.clova;

import java.io.IOException;
import java.util.List;

/**
 * recognize reports external API failures as IOException. isConfigured lets callers fail early,
 * before calling recognize.
 */
public interface OcrClient {

    /**
     * 이미지 바이트를 OCR 처리하여 단어 목록 반환.
     *
     * @param bytes    이미지 바이트
     * @param mimeType MIME 타입 (예: "image/jpeg")
     * @return 인식된 단어 리스트
     * @throws IOException 외부 API 장애 등
     */
    List<OcrWord> recognize(byte[] bytes, String mimeType) throws IOException;

    /** 설정 누락 시 빠른 실패 판단용 */
    boolean isConfigured();
}
