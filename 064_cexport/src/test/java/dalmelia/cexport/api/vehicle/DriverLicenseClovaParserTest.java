/*
 * Gives DriverLicenseClovaParser two OCR words, an ID number written with a space and a dashed
 * licence number, and checks that each field is read from its own word.
 */
package dalmelia.cexport.api.vehicle;

import static org.assertj.core.api.Assertions.assertThat;

import dalmelia.cexport.api.vehicle.dto.response.ParsedIdCard;
import dalmelia.cexport.global.clova.OcrWord;

import java.util.List;

import org.junit.jupiter.api.Test;

class DriverLicenseClovaParserTest {

    @Test
    void idNumberWithASpaceIsReadAndTheLicenseNumberIsNotTakenFromIt() {
        // Each word is its own line at a different height, with the final flag true as the line
        // helper in the registration test sets it for the last word of a line.
        List<OcrWord> words = List.of(
                new OcrWord("900101 1234567", 10, 100, 200, 20, 0.99, true),
                new OcrWord("11-22-333333-44", 10, 140, 200, 20, 0.99, true));

        ParsedIdCard card = new DriverLicenseClovaParser(words).parse();

        // The space between the six-digit and seven-digit parts becomes a hyphen.
        assertThat(card.idNumber()).isEqualTo("900101-1234567");
        // The licence number comes from the dashed word, not from the digits of the ID number.
        assertThat(card.licenseNo()).isEqualTo("11-22-333333-44");
    }
}
