/*
 * Feeds hand-laid OCR words, grouped into lines, to DalmeliaVehicleRegParserAdapter and checks the
 * registration fields it reads. The cases cover labelled lines, values made of several words, a
 * VIN split over two words, and a plate and VIN found with no labels. A final test runs
 * VehicleRegOcrService with a stub OCR client and the same adapter, and checks that the model code
 * does not end up in the approval number. The line helper gives each word a position so that the
 * parser can tell lines and neighbours apart.
 */
package dalmelia.cexport.api.vehicle;

import static org.assertj.core.api.Assertions.assertThat;

import dalmelia.cexport.api.vehicle.carivclova.dto.VehicleRegistration;
import dalmelia.cexport.api.vehicle.dto.response.VehicleRegOcrResponse;
import dalmelia.cexport.global.clova.OcrClient;
import dalmelia.cexport.global.clova.OcrWord;
import dalmelia.cexport.global.config.OcrProperties;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

/** The registration-card OCR job reads its fields from the words' lines and labels. */
class VehicleRegistrationParseTest {

    @Test
    void labelledLinesOfARegistrationCardGiveItsFields() {
        List<OcrWord> words = new ArrayList<>();
        // Circled numbers sit in front of the labels as they would on a printed card, and two
        // fields share one line.
        line(words, 100, "①", "자동차등록번호", "12가", "3456", "②", "차종", "중형", "승용");
        line(words, 140, "③", "용도", "자가용", "④", "차명", "아반떼");
        line(words, 180, "⑤", "형식", "및", "모델연도", "CN7", "2021");
        line(words, 220, "⑥", "차대번호", "KMHLM41AMMU123456", "⑦", "원동기형식", "G4FL");
        // The owner id arrives already masked and must pass through unchanged, asterisks included.
        line(words, 260, "⑨", "성명(명칭)", "홍길동", "⑩", "생년월일(법인등록번호)", "900101-1******");
        // The date is spread over three words with Korean year, month and day suffixes, and it
        // comes out as 2021-03-05.
        line(words, 300, "최초등록일", "2021년", "03월", "05일");
        // The displacement 1,598cc loses its comma and unit and becomes the integer 1598, while
        // the seating value keeps its unit.
        line(words, 340, "배기량", "1,598cc", "승차정원", "5인");

        VehicleRegistration r = new DalmeliaVehicleRegParserAdapter().parse(words);

        assertThat(r.getVehicleNo()).isEqualTo("12가3456");
        // The car type is made of two words after its label, which are joined with one space.
        assertThat(r.getCarType()).isEqualTo("중형 승용");
        assertThat(r.getVehicleUse()).isEqualTo("자가용");
        assertThat(r.getModelName()).isEqualTo("아반떼");
        assertThat(r.getModelCode()).isEqualTo("CN7");
        // The model year is taken from the number after the model code on the same labelled line.
        assertThat(r.getModelYear()).isEqualTo(2021);
        assertThat(r.getVin()).isEqualTo("KMHLM41AMMU123456");
        assertThat(r.getEngineType()).isEqualTo("G4FL");
        assertThat(r.getOwnerName()).isEqualTo("홍길동");
        assertThat(r.getOwnerId()).isEqualTo("900101-1******");
        assertThat(r.getFirstRegistratedAt()).isEqualTo("2021-03-05");
        assertThat(r.getDisplacement()).isEqualTo(1598);
        assertThat(r.getSeating()).isEqualTo("5인");
    }

    @Test
    void multiWordValuesKeepTheirSpacesAndASplitVinIsJoined() {
        List<OcrWord> words = new ArrayList<>();
        line(words, 100, "주소", "서울특별시", "중구", "세종대로", "110");
        line(words, 140, "차명", "그랜저", "IG");
        // The VIN is split into a 7-character word and a hyphenated 10-character word, and with
        // the hyphen dropped it gives 17 characters.
        line(words, 180, "KMHLM41", "AMMU-123456");

        VehicleRegistration r = new DalmeliaVehicleRegParserAdapter().parse(words);

        assertThat(r.getAddress()).isEqualTo("서울특별시 중구 세종대로 110");
        assertThat(r.getModelName()).isEqualTo("그랜저 IG");
        assertThat(r.getVin()).isEqualTo("KMHLM41AMMU123456");
    }

    @Test
    void unlabelledPlateAndVinAreFoundInTheText() {
        List<OcrWord> words = new ArrayList<>();
        // There is no label, so the plate is assembled from the region word, 34나 and 5678 with no
        // spaces.
        line(words, 100, "서울", "34나", "5678");
        line(words, 150, "KNAPB81ABCD654321");

        VehicleRegistration r = new DalmeliaVehicleRegParserAdapter().parse(words);

        assertThat(r.getVehicleNo()).isEqualTo("서울34나5678");
        assertThat(r.getVin()).isEqualTo("KNAPB81ABCD654321");
        // Without a model-name label, no model name is guessed.
        assertThat(r.getModelName()).isNull();
    }

    @Test
    void theServiceKeepsTheModelCodeOutOfTheApprovalNumber() {
        List<OcrWord> words = new ArrayList<>();
        line(words, 100, "자동차등록번호", "12가3456");
        line(words, 140, "형식", "및", "모델연도", "CN7", "2021");
        // The stub returns the prepared words for any bytes, and reports itself configured so the
        // service goes on to parse them.
        OcrClient ocr = new OcrClient() {
            @Override public List<OcrWord> recognize(byte[] bytes, String mimeType) { return words; }
            @Override public boolean isConfigured() { return true; }
        };
        // The refiner is built from default OcrProperties.
        VehicleRegOcrService service = new VehicleRegOcrService(
                ocr, new DalmeliaVehicleRegParserAdapter(), new VehicleRegLlmRefiner(new OcrProperties()));

        // A one-byte PNG is enough, since the stub ignores the content.
        VehicleRegOcrResponse res = service.parseVehicleRegistration(
                new MockMultipartFile("file", "card.png", "image/png", new byte[] {1}));

        assertThat(res.getModelCode()).isEqualTo("CN7");
        // CN7 stays in the model code, and the approval number is left null instead of taking it.
        assertThat(res.getApprovalNo()).isNull();
    }

    /**
     * Lays the words out left to right at height y, 14 units wide per character with gaps of 8,
     * and flags only the last word as ending the line. For example, 12가 (3 characters) spans from
     * x 10 to 52, and the next word starts at 10 + 42 + 8 = 60.
     */
    private static void line(List<OcrWord> words, double y, String... texts) {
        double x = 10;
        for (int i = 0; i < texts.length; i++) {
            double w = 14.0 * texts[i].length();
            words.add(new OcrWord(texts[i], x, y, w, 20, 0.99, i == texts.length - 1));
            x += w + 8;
        }
    }
}
