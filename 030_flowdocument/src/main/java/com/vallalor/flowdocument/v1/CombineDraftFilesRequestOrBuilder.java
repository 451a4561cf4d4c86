/*
 * Read accessors for a combine-draft-files request, shared by the protobuf message and its
 * builder; each string field also has a ByteString form, plus a numeric site id.
 */
package com.vallalor.flowdocument.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface CombineDraftFilesRequestOrBuilder extends MessageOrBuilder {
   String getDocumentDataId();

   ByteString getDocumentDataIdBytes();

   String getPackagedFilesDataId();

   ByteString getPackagedFilesDataIdBytes();

   String getDraftDocumentSosType();

   ByteString getDraftDocumentSosTypeBytes();

   String getDraftPackagedFilesSosType();

   ByteString getDraftPackagedFilesSosTypeBytes();

   long getSiteId();
}
