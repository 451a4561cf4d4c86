import java.nio.file.Path;

import stirling.software.officeconvert.lineart.LineArt;

/** Example: turns the pictures of a PDF into 1-bit line art. Usage: ConvertPdf IN OUT [CODEC] */
public class ConvertPdf {
    public static void main(String[] args) throws Exception {
        var options = LineArt.Options.defaults();
        if (args.length > 2) {
            options = options.codec(LineArt.Codec.valueOf(args[2]));
        }
        var result = LineArt.convert(Path.of(args[0]), Path.of(args[1]), options);
        System.out.println("converted " + result.converted() + " of " + result.images()
                + " images, " + result.bytesBefore() + " -> " + result.bytesAfter() + " bytes "
                + result.codecs());
        result.warnings().forEach(System.out::println);
    }
}
