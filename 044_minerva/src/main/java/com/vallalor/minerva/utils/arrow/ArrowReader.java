package com.vallalor.minerva.utils.arrow;

import com.vallalor.minerva.exceptions.MinervaRuntimeException;
import com.vallalor.minerva.grpc.MinervaSession;
import com.vallalor.minerva.utils.MinervaLogger;
import com.vallalor.minerva.utils.NextResultCallback;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.StandardCharsets;

import org.apache.arrow.flatbuf.MessageHeader;
import org.apache.arrow.memory.RootAllocator;
import org.apache.arrow.vector.BigIntVector;
import org.apache.arrow.vector.BitVector;
import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.VarCharVector;
import org.apache.arrow.vector.VectorLoader;
import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.arrow.vector.ipc.ReadChannel;
import org.apache.arrow.vector.ipc.message.ArrowRecordBatch;
import org.apache.arrow.vector.ipc.message.MessageChannelReader;
import org.apache.arrow.vector.ipc.message.MessageResult;
import org.apache.arrow.vector.ipc.message.MessageSerializer;
import org.apache.arrow.vector.types.pojo.Schema;

/**
 * Decodes Arrow IPC messages from one byte array per read. A request's schema may arrive only in
 * its first buffer, so it is cached in the session under the request id and looked up for later
 * buffers that hold only record batches.
 */
public class ArrowReader {
    private static final MinervaLogger logger = new MinervaLogger(ArrowReader.class);

    /**
     * Function to read a buffer received in the arrow format.
     * The arrow buffer can have three main parts to parse
     * 1. The schema (present in the first read for a request; later reads take it from the session)
     * 2. The body of the record batch which will need the schema to be parsed
     * 3. The End of Stream.
     * @param requestId
     * @param session
     * @param allocator
     * @param callback
     * @param buffer The buffer to the parsed
     * @throws MinervaRuntimeException
     */
    public static void readArrowBuffer(
            final long requestId,
            final MinervaSession session,
            final RootAllocator allocator,
            final NextResultCallback callback,
            final byte[] buffer) {
        logger.info(session, "ArrowReader: Starting to read the byte buffer of size: " + buffer.length);

        // The whole buffer is exposed as a channel. Closing the readers in the try block also
        // closes this channel.
        final ByteArrayInputStream inputStream = new ByteArrayInputStream(buffer);
        final ReadableByteChannel byteChannel = Channels.newChannel(inputStream);
        MessageResult message;
        int numBatches = 0;
        try (ReadChannel readChannel = new ReadChannel(byteChannel);
                MessageChannelReader messageReader = new MessageChannelReader(readChannel, allocator);
        ) {
            // Reading the first message from the stream, which may be the schema or a record batch
            message = messageReader.readNext();
            // An empty buffer, or one that ends before a full message, yields null here and is
            // reported as an error instead of being treated as zero batches.
            if (message == null) {
                throw new MinervaRuntimeException(
                        "Not able to read arrow message from the stream",
                        new ServerStatusInfo(
                                new TableauErrorCode(1109859853),
                                TableauErrorSource.System,
                                TableauStatusCode.INTERNAL));
            }
            final Schema arrowSchema;
            if (message.getMessage().headerType() == MessageHeader.Schema) {
                // First we read the schema eg. it's the first "read"
                arrowSchema = MessageSerializer.deserializeSchema(message.getMessage());
                // storing the schema in the session for future read loads as there is no
                // guarantee that it will be present in future read loads
                session.addArrowSchema(requestId, arrowSchema);
                logger.info(session, "Found the arrow schema in the buffer, putting it in the session");
            } else {
                // In case the schema was already read, the buffer we got just the
                // metadata and data. Now we need to get the schema from the session
                arrowSchema = session.getArrowSchema(requestId);
                // A buffer that starts without a schema can only be decoded if an earlier buffer
                // for the same request id stored one in this session.
                if (arrowSchema == null) {
                    logger.error(session, String.format(
                            "Arrow schema not found in session for requestId: %d", requestId));
                    throw new MinervaRuntimeException(
                            String.format("Arrow schema not found for requestId: %d in session", requestId),
                            new ServerStatusInfo(
                                    new TableauErrorCode(776331606),
                                    TableauErrorSource.System,
                                    TableauStatusCode.INTERNAL));
                }
                logger.info(session, "Loading arrow schema from the session");
            }

            // One root, built from the request's schema, is reused for every batch in this buffer.
            // Closing it releases the vector memory, so callbacks must copy values out rather than
            // keep the vectors.
            try (VectorSchemaRoot root = VectorSchemaRoot.create(arrowSchema, allocator)) {
                VectorLoader loader = new VectorLoader(root);
                // The first message may already be a record batch,
                // so we should try to process it from here.
                if ((message.getBodyBuffer() != null)
                        && message.getMessage().headerType() == MessageHeader.RecordBatch) {
                    int rows = processRecordBatch(session, message, root, loader, callback);
                    logger.info(session, String.format("Processed record batch | RequestId: %d, Rows: %d",
                            requestId, rows));
                    numBatches++;
                }

                // Now we read the remaining part of the byte buffer which will/should be the data
                while ((message = messageReader.readNext()) != null) {
                    if ((message.getBodyBuffer() != null)
                            && message.getMessage().headerType() == MessageHeader.RecordBatch) {
                        int rows = processRecordBatch(session, message, root, loader, callback);
                        logger.info(session, String.format("Processed record batch | RequestId: %d, Rows: %d",
                                requestId, rows));
                        numBatches++;
                    }
                }
            }
        } catch (IOException ioe) {
            // Only IOExceptions are wrapped here. Runtime exceptions thrown by a callback
            // propagate unchanged and leave numBatches unlogged.
            logger.error(session, ioe.getMessage());
            throw new MinervaRuntimeException(
                    "Exception reading the arrow ipc stream",
                    new ServerStatusInfo(
                            new TableauErrorCode(153158758),
                            TableauErrorSource.System,
                        TableauStatusCode.INTERNAL), ioe);
        }
        logger.info(session, String.format(
                "ArrowReader: Finished processing arrow buffer | Batch-Count: %d", numBatches));
    }

    /**
     * Loading the arrow message into a vector root and
     * running the callback on top of it to process it.
     *
     * @param session Current minerva session
     * @param message the message read from the arrow stream
     * @param root The VectorSchemaRoot that consists of all the data
     * @param loader Vector Loader instance
     * @param callback The callback function being called on the loaded arrow buffer
     * @return The number of rows processed in a batch
     * @throws IOException Exception reading the message
     */
    private static int processRecordBatch(
            MinervaSession session,
            MessageResult message,
            VectorSchemaRoot root,
            VectorLoader loader,
            final NextResultCallback callback)
            throws IOException {
        // The order is clear, load, count, then callback. The callback sees only this batch's
        // rows, and its result stays valid only until the next batch is loaded.
        int rowCount = 0;
        // Closing the batch frees a reference to the reference counted buffers.
        try (ArrowRecordBatch recordBatch = MessageSerializer.deserializeRecordBatch(message.getMessage(),
                message.getBodyBuffer())) {
            root.clear(); // Clearing So that we don't have data of multiple frames appended.
            // The loader takes its own reference to the batch buffers. Closing the batch
            // afterwards therefore does not free data the root still uses.
            loader.load(recordBatch);
            rowCount = root.getRowCount();
            callback.process(root);
            return rowCount;
        }
    }

    /**
     * Read a specific element of type String from the Vector
     * @param fieldVector The vector to read from
     * @param index The location to be read
     * @return String at the requested location
     */
    public static String getString(FieldVector fieldVector, int index) {
        // The vector must be a VarCharVector, or the cast throws ClassCastException. The bytes are
        // decoded as UTF-8.
        VarCharVector varCharVector = (VarCharVector) fieldVector;
        byte[] valueBytes = varCharVector.get(index);
        return new String(valueBytes, StandardCharsets.UTF_8);
    }

    /**
     * Read a specific element of type Boolean from the Vector
     * @param fieldVector The vector to read from
     * @param index The location to be read
     * @return Boolean at the requested location
     */
    public static boolean getBoolean(FieldVector fieldVector, int index) {
        BitVector bitVector = (BitVector) fieldVector;
        // The vector must be a BitVector, or the cast throws. get returns 0 or 1, which is mapped
        // to false or true.
        return bitVector.get(index) == 1;
    }

    /**
     * Read a specific element of type BigInt/Long from the Vector
     * @param fieldVector The vector to read from
     * @param index The location to be read
     * @return BigInt at the requested location
     */
    public static long getBigInt(FieldVector fieldVector, int index) {
        // The vector must be a BigIntVector, or the cast throws.
        BigIntVector bigIntVector = (BigIntVector) fieldVector;
        return bigIntVector.get(index);
    }
}
