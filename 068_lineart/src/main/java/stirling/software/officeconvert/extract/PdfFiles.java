package stirling.software.officeconvert.extract;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.io.RandomAccessReadBufferedFile;
import org.apache.pdfbox.pdmodel.PDDocument;

/** Opening, checking and writing the PDF files that the converters work on. */
public final class PdfFiles {

    /** The largest input accepted, in bytes (1 GiB). */
    public static final long MAX_BYTES = 1L << 30;

    /** Writes one file into the part path it is given, returning what the write produced. */
    @FunctionalInterface
    public interface PartWriter<T> {
        T write(Path part) throws IOException;
    }

    private PdfFiles() {}

    /** Refuses an input that is not a regular file or is larger than {@link #MAX_BYTES}. */
    public static void checkSize(Path file) throws IOException {
        long size = Files.size(file);
        if (!Files.isRegularFile(file)) {
            throw new IOException("Not a regular file: " + file.getFileName());
        }
        if (size > MAX_BYTES) {
            throw new IOException(
                    "The file has " + size + " bytes; the limit is " + MAX_BYTES);
        }
    }

    /**
     * Opens a PDF read from disk, its streams cached in temporary files rather than the heap.
     * A null password is the empty one.
     */
    public static PDDocument open(Path file, String password) throws IOException {
        var read = new RandomAccessReadBufferedFile(file);
        try {
            return Loader.loadPDF(
                    read, password == null ? "" : password, null, null,
                    IOUtils.createTempFileOnlyStreamCache());
        } catch (IOException | RuntimeException e) {
            read.close();
            throw e;
        }
    }

    /** Refuses a document that has already been closed. */
    public static void checkOpen(PDDocument document) throws IOException {
        if (document.getDocument().isClosed()) {
            throw new IOException("The document is closed");
        }
    }

    /** Throws when the current thread has been interrupted; its interrupt state is kept. */
    public static void stopIfInterrupted() throws InterruptedIOException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException("Conversion interrupted");
        }
    }

    /**
     * Lets the writer fill a temporary sibling of {@code out} whose name starts with the prefix,
     * then moves it over {@code out}. The sibling is deleted when the writer fails, so the target
     * is either the complete new file or left as it was.
     */
    public static <T> T writeThenMove(Path out, String prefix, PartWriter<T> writer)
            throws IOException {
        Path target = out.toAbsolutePath();
        Path part = Files.createTempFile(target.getParent(), prefix, ".part");
        try {
            T result = writer.write(part);
            try {
                Files.move(part, target, StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException notAtomic) {
                Files.move(part, target, StandardCopyOption.REPLACE_EXISTING);
            }
            return result;
        } finally {
            Files.deleteIfExists(part);
        }
    }
}
