package com.vallalor.loom.doc.versioning.migrator;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.v2018_2_3.ChangeSemanticRole;
import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;

/**
 * Upgrades a 2018.2.3 ChangeSemanticRole node to the 2019.3.1 format; downgrade is not provided.
 */
public class ChangeSemanticRoleV2018_2_3Migrator extends NodeMigrator {
   @Override
   public void check(final NodeContent content) {
      Preconditions.checkArgument(content.getContent() instanceof ChangeSemanticRole);
   }

   /**
    * Migrate the semantic role object over to the new object in v2019_3_1.
    */
   @Override
   public NodeContent upgrade(final NodeContent content) {
      // check the node
      check(content);
      // The cast follows check, which throws IllegalArgumentException for any other type.
      final ChangeSemanticRole changeSemanticRole = (ChangeSemanticRole) content.getContent();

     // need to convert SemanticRole in 2018.2.3 to SemanticRole in 2019.3.1
      final SemanticRole role;
      final Node newRole;

      // set 'none', but if changeSemanticRole.getSemanticRole not null override the values
      if (changeSemanticRole.getSemanticRole() != null) {
       role = new SemanticRole(changeSemanticRole.getSemanticRole().getId(),
         changeSemanticRole.getSemanticRole().getName());
      } else {
         // A missing role becomes an explicit role with id and name "none", so the upgraded node
         // never holds a null role. Downgrading it yields that "none" role, not null.
         role = new SemanticRole("none", "none");
      }

      newRole = new com.vallalor.loom.doc.fileformat.v2019_3_1.ChangeSemanticRole(changeSemanticRole.getColumnName(), role);

       // set node metadata
       newRole.setNextNodes(changeSemanticRole.getNextNodes());
       // The upgraded node is a separate object, so its graph links, identity and serialize flag
       // are copied from the old one.
       newRole.setName(changeSemanticRole.getName());
       newRole.setDescription(changeSemanticRole.getDescription());
       newRole.setId(changeSemanticRole.getId());
       newRole.setSerialize(changeSemanticRole.isSerialize());

       return new NodeContent(newRole);
   }

   @Override
   public NodeContent downgrade(final NodeContent content) {
      // check the node
      check(content);

      // there is no downgrade
      return null;
   }

   @Override
   public boolean canDowngrade(final NodeContent content) {
      // The upgrade is one-way; this is the oldest registered format.
      check(content);

      return false;
   }
}
