/*
 * Stores the bytes of a multipart request's "file" part in table_folder_attach rows and sets or
 * clears their lock, all through DataAccess's shared engine. The private reader turns a missing
 * part or any read failure into null, and both writers then answer -1 without touching the
 * database. Locks are keyed on the session's "user_id" attribute, so only a session of the user
 * who took a lock can release it.
 */
package acme;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.Part;

import com.zenrano.xcommon.utils.CTraceUtils;

/**
 * The documents' files (table_folder_attach.attachment_content): the "file" part of a multipart
 * request stored as a new document or as a locked document's new content, and the documents' locks.
 * Each call answers the id or the number of rows changed, negative when it fails.
 */
public class DocumentFileManager {

	/**
	 * Reads the whole part into memory. getPart throws when the request isn't multipart, and that
	 * lands in the catch, so callers get either bytes or null.
	 */
	private static byte[] file(HttpServletRequest request) {
		try {
			Part part = request.getPart("file");
			if (part == null) return null;
			try (InputStream in = part.getInputStream()) {
				return in.readAllBytes();
			}
		} catch (Exception e) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[thread utils  ]  ", "no file in the request: " + e);
			return null;
		}
	}

	public static int uploadDocument(HttpSession session, HttpServletRequest request, String name, int size, int folderId) {
		byte[] content = file(request);
		if (content == null) return -1;
		// attachment_size comes from the bytes actually read: a 2048-byte part stores 2048.
		return DataAccess.getEngine().insertRow("INSERT INTO table_folder_attach (folder_id, attachment_name, attachment_size, attachment_content, modification_date)"
				+ " VALUES (?, ?, ?, ?, NOW())", folderId, name, content.length, content);
	}

	public static int updateDocument(HttpSession session, HttpServletRequest request, short nodeType, int documentId, String name, int size, int folderId) {
		byte[] content = file(request);
		if (content == null) return -1;
		// Both ids must match, so a document outside folderId changes no row and the call answers
		// 0.
		return DataAccess.getEngine().update("UPDATE table_folder_attach SET attachment_size = ?, attachment_content = ?, modification_date = NOW()"
				+ " WHERE attachment_id = ? AND folder_id = ?", content.length, content, documentId, folderId);
	}

	public static int lockDocument(HttpSession session, HttpServletRequest request, String documentId) {
		// Because of the locked = 0 condition, asking for a lock that is already held answers 0
		// instead of taking it over.
		return DataAccess.getEngine().update("UPDATE table_folder_attach SET locked = 1, locked_by = ? WHERE attachment_id = ? AND locked = 0",
				session.getAttribute("user_id"), documentId);
	}

	public static int unlockDocument(HttpSession session, HttpServletRequest request, String documentId) {
		// Only the holder's session matches locked_by, so another user's unlock changes no row and
		// answers 0.
		return DataAccess.getEngine().update("UPDATE table_folder_attach SET locked = 0, locked_by = 0 WHERE attachment_id = ? AND locked_by = ?",
				documentId, session.getAttribute("user_id"));
	}
}
