/*
 * Desktop strategy that turns a local file path into a document directory, registered only when
 * DesktopCondition matches.
 */
package com.vallalor.loom.rest.api.getDocumentPath;

import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.lang.api.utils.LoomFileUtils;
import com.vallalor.loom.rest.spring.DesktopCondition;

import java.io.File;
import java.nio.file.Path;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

@Component("GetLocalDocumentPathStrategy")
@Conditional(DesktopCondition.class)
public class GetLocalDocumentPathStrategy implements GetDocumentPathStrategy {

    @Override
    public Path getDocumentPath(final PrepAppContext appContext, String filePath) throws LoomException {
        // A null or empty path is replaced by ".", the relative path of the current directory,
        // before lookup.
        if(StringUtils.isEmpty(filePath)) {
            filePath = ".";
        }
        // The app context is not used; LoomFileUtils.getDirectory alone decides which directory is
        // returned.
        File loomDir = LoomFileUtils.getDirectory(filePath);
        return loomDir.toPath();
    }

}
