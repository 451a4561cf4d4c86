package stirling.software.officeconvert.lineart;

import java.io.IOException;

/** Thrown when data decodes to more bytes than the limit allows. */
final class TooLarge extends IOException {

    /**
     * covered is the limit exceeded, not the decoded count.
     */
    TooLarge(long covered) {
        super("The data decodes to more than " + covered + " bytes");
    }
}
