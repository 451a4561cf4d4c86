package dalmelia.cexport.api.vehicle;

import dalmelia.cexport.api.vehicle.carivclova.dto.VehicleRegistration;
import dalmelia.cexport.api.vehicle.carivclova.parser.VehicleRegistrationParser;
import dalmelia.cexport.global.clova.OcrWord;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * {@link VehicleRegistrationParser}는 자체 {@code OcrWord} 타입을 사용하므로,
 * 우리 도메인의 {@link OcrWord}를 한 번 변환해 파서에 넘겨주는 얇은 어댑터.
 */
@Component
public class DalmeliaVehicleRegParserAdapter {

    /** Clova OCR 단어 목록을 파서가 받을 수 있는 형태로 변환해 넣고 파싱 결과를 반환한다. */
    public VehicleRegistration parse(List<OcrWord> words) {
        // A null list gives an empty parse input, and null elements are skipped, so the parser
        // never receives nulls from this side.
        List<dalmelia.cexport.api.vehicle.carivclova.dto.OcrWord> converted = new ArrayList<>();
        if (words != null) {
            for (OcrWord w : words) {
                if (w == null) continue;
                converted.add(new dalmelia.cexport.api.vehicle.carivclova.dto.OcrWord(
                        w.getText(), w.getX(), w.getY(), w.getWidth(), w.getHeight(),
                        w.getConfidence(), w.isLineBreak()));
            }
        }
        // A new parser is built per call because the words go in through its constructor; the
        // adapter holds no state between calls.
        return new VehicleRegistrationParser(converted).parse();
    }
}
