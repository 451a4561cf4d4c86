package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;
import com.vallalor.loom.doc.fileformat.v2019_3_1.ChangeSemanticRole;

/**
 * Handles downgrading from 2019.3.1 to 2018.2.3; upgrade is not provided.
 */
public class ChangeSemanticRolev2019_3_1Migrator extends NodeMigrator {
    @Override
    public void check(NodeContent content) {
        Preconditions.checkArgument(content.getContent() instanceof ChangeSemanticRole);
    }

    @Override
    public NodeContent upgrade(NodeContent context)
    {
        // check the node
        check(context);

        // return null, there is no newer document version.
        return null;
    }

    @Override
    public NodeContent downgrade(NodeContent content) {
        // check the node
        check(content);

        // The cast follows check, which throws IllegalArgumentException for any other type.
        ChangeSemanticRole changeSemanticRole = (ChangeSemanticRole) content.getContent();

        // Both formats store the same SemanticRole; the older node gets its own copy
        SemanticRole role = null;
        Node newRole;

        // leave null, but if changeSemanticRole.getSemanticRole not null copy the values
        if (changeSemanticRole.getSemanticRole() != null) {
            // Only id and name carry over to the older role; a null role stays null.
            role = new SemanticRole(changeSemanticRole.getSemanticRole().getId(),
                    changeSemanticRole.getSemanticRole().getName());
        }

        newRole = new com.vallalor.loom.doc.fileformat.v2018_2_3.ChangeSemanticRole(changeSemanticRole.getColumnName(), role);

        // set node metadata
        newRole.setNextNodes(changeSemanticRole.getNextNodes());
        // The downgraded node is a new object and must keep the original's links, identity and
        // serialize flag.
        newRole.setName(changeSemanticRole.getName());
        newRole.setDescription(changeSemanticRole.getDescription());
        newRole.setId(changeSemanticRole.getId());
        newRole.setSerialize(changeSemanticRole.isSerialize());

        return new NodeContent(newRole);
    }

    @Override
    public boolean canDowngrade(NodeContent content) {
        check(content);

        ChangeSemanticRole changeSemanticRole = (ChangeSemanticRole) content.getContent();

        // if we have a server url then we can't downgrade
        return changeSemanticRole.getSemanticRole() == null
                || changeSemanticRole.getSemanticRole().getServerUrl() == null;

    }
}
