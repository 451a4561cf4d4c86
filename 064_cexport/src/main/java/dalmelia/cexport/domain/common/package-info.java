/**
 * Declares a Hibernate filter named companyFilter that takes a Long companyId parameter.
 */
@FilterDef(name = "companyFilter", parameters = @ParamDef(name = "companyId", type = Long.class))
package dalmelia.cexport.domain.common;

import org.hibernate.annotations.FilterDef;
import org.hibernate.annotations.ParamDef;
