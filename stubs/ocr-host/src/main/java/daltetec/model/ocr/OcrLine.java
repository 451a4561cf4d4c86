// Stand-in for the host's OCR model: one text line, its words in reading order.
package daltetec.model.ocr;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class OcrLine extends OcrUnit
{
    private final List<OcrWord> words = new ArrayList<>();

    public void add(OcrWord word)
    {
        words.add(word);
    }

    public List<OcrWord> getWords()
    {
        return words;
    }

    public List<OcrChar> getChars()
    {
        return words.stream().flatMap(w -> w.getChars().stream()).collect(Collectors.toList());
    }

    /** The characters of the line, spaces included once addMissingSpaces has run. */
    public String getText()
    {
        StringBuilder sb = new StringBuilder();
        getChars().forEach(c -> sb.append(c.getValue()));
        return sb.toString();
    }
}
