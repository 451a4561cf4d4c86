/*
 * Reads an uploaded certificate file, runs it through the OCR client, and builds one
 * CertDocOcrResponse by merging the LLM extraction with the regex parse of the same OCR text. For
 * each field a non-blank LLM value wins, otherwise the regex value is used. An IOException becomes
 * an input error, while any other exception inside the OCR and parse step is logged and yields an
 * all-null response.
 */
package dalmelia.cexport.api.process;

import dalmelia.cexport.api.process.dto.response.CertDocOcrResponse;
import dalmelia.cexport.global.clova.ClovaTextBuilder;
import dalmelia.cexport.global.clova.OcrClient;
import dalmelia.cexport.global.clova.OcrWord;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
@Service
@RequiredArgsConstructor
public class CertDocOcrService {

    private final OcrClient clovaOcrClient;
    private final CertDocLlmRefiner llmRefiner;

    public CertDocOcrResponse parse(MultipartFile file) {
        // A missing or empty upload is a client error, unlike the byte overload, which answers an
        // empty array with an all-null response.
        if (file == null || file.isEmpty()) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "업로드된 파일이 없습니다.");
        }
        try {
            // A null or blank original file name falls back to "cert-doc".
            String fileName = Optional.ofNullable(file.getOriginalFilename())
                    .filter(StringUtils::hasText)
                    .orElse("cert-doc");
            return parse(file.getBytes(), fileName);
        } catch (IOException e) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "파일을 읽을 수 없습니다.");
        }
    }

    public CertDocOcrResponse parse(byte[] bytes, String fileName) {
        if (bytes == null || bytes.length == 0) {
            return new CertDocOcrResponse(null, null, null, null);
        }
        // Checked before the try block, so an unconfigured client raises an error instead of being
        // absorbed into the all-null fallback.
        if (!clovaOcrClient.isConfigured()) {
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR, "OCR API 설정이 올바르지 않습니다.");
        }
        try {
            String name = StringUtils.hasText(fileName) ? fileName : "cert-doc";
            List<OcrWord> words = clovaOcrClient.recognize(bytes, name);
            String plainText = ClovaTextBuilder.buildPlainText(words);

            // Both paths always run, because extract may return null entirely and the regex result
            // fills each field the LLM leaves blank.
            CertDocOcrResponse llm = llmRefiner.extract(plainText);
            CertDocOcrResponse base = llmRefiner.parseFromText(plainText);

            String vin = pick(llm == null ? null : llm.getVin(), base.getVin());
            String certNo = pick(llm == null ? null : llm.getCertNo(), base.getCertNo());
            String certDate = pick(llm == null ? null : llm.getCertDate(), base.getCertDate());
            String plate = pick(llm == null ? null : llm.getPlateNo(), base.getPlateNo());

            log.info("[CertDocOcr] vin={} certNo={} certDate={} plate={} (llm={})",
                    vin, certNo, certDate, plate, llm != null);
            return new CertDocOcrResponse(vin, certNo, certDate, plate);
        } catch (IOException e) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "파일을 읽을 수 없습니다.");
        } catch (Exception e) {
            log.warn("[CertDocOcr] OCR 실패: {}", e.getMessage());
            return new CertDocOcrResponse(null, null, null, null);
        }
    }

    /**
     * Empty or whitespace-only strings count as missing, so when both are blank the result is
     * null, never an empty string.
     */
    private static String pick(String preferred, String fallback) {
        return StringUtils.hasText(preferred) ? preferred
                : StringUtils.hasText(fallback) ? fallback : null;
    }
}
