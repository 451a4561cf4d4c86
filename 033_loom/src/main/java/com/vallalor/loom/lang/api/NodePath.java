/*
 * Represents a slash-separated node path as an array of segments, where the empty array is ROOT.
 * Paths are built by parsing a string, by extending a parent with makeChild, or by truncating with
 * subPath. They are compared by segment content.
 */
package com.vallalor.loom.lang.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Collections2;

import java.util.Arrays;

import javax.annotation.concurrent.Immutable;

import org.apache.commons.lang3.StringUtils;

@Immutable
public class NodePath {
	public static final NodePath ROOT = new NodePath ();

	public static NodePath from( String path ) {
		// StringUtils.split drops empty tokens, so "/a//b/" yields [a, b], and an empty string
		// yields a path equal to ROOT but not the same instance.
		return new NodePath(StringUtils.split(path, '/' ) );
	}

	private final String [] pathParts;

	@JsonCreator
	public NodePath( @JsonProperty("pathParts") String... pathParts ) {
		assert Collections2.filter( Arrays.asList( pathParts ), part -> part == null ).isEmpty();// need to make sure we never allow null nodes in this.  null would mean root which should be Empty
		// The array is kept by reference and not copied.
		this.pathParts = pathParts;
	}

	public NodePath( NodePath rootPath, String curr ) {
		assert curr != null;
		// Copies the parent's segments and appends curr, so [a, b] plus c gives [a, b, c] and
		// leaves the parent unchanged.
		int baseLen = rootPath.pathParts.length;
		pathParts = new String [ baseLen + 1];
		System.arraycopy( rootPath.pathParts, 0, pathParts, 0, baseLen );
		pathParts[ baseLen ] = curr;
	}

	public NodePath makeChild( String child ) {
		// The identity check only catches the shared ROOT, but an empty non-ROOT path takes the
		// other branch and yields the same one-segment result.
		if ( this == ROOT ) {
			return new NodePath( child );
		} else {
			return new NodePath( this, child );
		}
	}

	public boolean isChild( NodePath potentialChild ) {
		// Any deeper descendant matches, not only a direct child: [a] is a prefix of [a, b, c], so
		// that returns true, while an equal path returns false.
		if ( potentialChild.pathSize() <= this.pathSize() ) {
			return false;
		}
		for ( int i = 0; i < ( this.pathSize() ); i ++ ) {
			if ( ! this.pathPart( i ).equals( potentialChild.pathPart( i ) ) ) {
				return false;
			}
		}
		return true;
	}

	public NodePath subPath( int pathPartCount ) {
		// Zero returns the shared ROOT; otherwise the first pathPartCount segments are copied, so
		// subPath(1) of [a, b] is [a], and a count above pathSize throws from arraycopy.
		if ( pathPartCount == 0 ) {
			return ROOT;
		}
		String [] parentParts = new String[ pathPartCount ];
		System.arraycopy( pathParts, 0, parentParts, 0, pathPartCount );
		return new NodePath( parentParts );
	}

	public int pathSize() {
		return pathParts.length;
	}

	public String pathPart( int index ) {
		return pathParts[ index ];
	}

	@JsonIgnore
	public String getNodeId() {
		// Returns the last segment; on ROOT the index is -1 and the array access throws.
		return pathPart( pathSize() - 1 );
	}

	public String [] getPathParts() {
		return pathParts;
	}

	@Override
	public boolean equals( Object object ) {
		if (this == object) {
			return true;
		}
		if (!( object instanceof NodePath )) {
			return false;
		}
		NodePath nodePath = ( NodePath ) object;
		return Arrays.equals( pathParts, nodePath.pathParts );
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode( pathParts );
	}

	@Override
	public String toString() {
		// Joins the segments without a leading slash, so ROOT prints as an empty string, and
		// from(toString()) gives back an equal path when no segment is empty or contains a slash.
		return StringUtils.join( pathParts, '/' );
	}

}
