package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.elverel.server.status.reporting.TableauErrorCode;

import javax.annotation.Nonnull;

/**
 * An exception corresponding no file name for write to S3 is provided
 */
public class MissingS3FileNameForWriteToS3 extends NodePropertyError
{
    public MissingS3FileNameForWriteToS3(@Nonnull final TableauErrorCode errorCode,
                                         final String property)
    {
        // The flag is true here, unlike the new-rows errors, and no further detail is passed.
        super(errorCode, true, property);
    }
}
