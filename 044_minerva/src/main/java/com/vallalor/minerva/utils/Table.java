package com.vallalor.minerva.utils;

import com.vallalor.minerva.exceptions.MinervaRuntimeException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

/**
 * Table information.
 */
public class Table {
    /**
     * Each constant name equals a string that convertIcon accepts; a new constant needs a matching
     * case there.
     */
    public enum TablePillIcon {
        ListItem,
        Sheet,
        FoundTable,
        NamedRange,
        StoredProcedure
    }
    
    private String name;
    private String caption;
    private String tooltip;
    private TablePillIcon icon;
    /**
     * Boxed, so it may be null; callers that unbox the getter must handle that.
     */
    private Boolean hasUserReference;
    
    /**
     * Constructor.
     */
    public Table(String name, String caption, String tooltip, String icon, Boolean hasUserReference) {
        this.name = name;
        this.caption = caption;
        this.tooltip = tooltip;
        this.icon = convertIcon(icon);
        this.hasUserReference = hasUserReference;
    }
    
    /**
     * Map icon string to enum.
     * 
     * @return enum representing the icon to use for the table.
     */
    private TablePillIcon convertIcon(String icon) {
        // Matching is case-sensitive and must equal an enum constant name. Any other string throws
        // with INVALID_ARGUMENT, so a constructed Table always has an icon. A null string fails in
        // the switch before reaching the default case.
        switch (icon) {
        case "ListItem":
            return TablePillIcon.ListItem;
        case "FoundTable":
            return TablePillIcon.FoundTable;
        case "NamedRange":
            return TablePillIcon.NamedRange;
        case "Sheet":
            return TablePillIcon.Sheet;
        case "StoredProcedure":
            return TablePillIcon.StoredProcedure;
        default:
            throw new MinervaRuntimeException("Unknown Table Pill Icon", new ServerStatusInfo(new TableauErrorCode(144951504), TableauErrorSource.System, TableauStatusCode.INVALID_ARGUMENT));
        }
    }
    
    /**
     * Get the name.
     * 
     * @return name of the table.
     */
    public String getName() {
        return name;
    }
    
    /**
     * Get the caption.
     * 
     * @return caption of the table.
     */
    public String getCaption() {
        return caption;
    }
 
    /**
     * Get the tooltip.
     * 
     * @return tooltip of the table.
     */
    public String getTooltip() {
        return tooltip;
    }
    
    /**
     * Get the icon.
     * 
     * @return icon of the table.
     */
    public TablePillIcon getIcon() {
        return icon;
    }

    /**
     * Get the hasUserReference.
     * 
     * @return hasUserReference of the table.
     */
    public Boolean getHasUserReference() {
        return hasUserReference;
    }
}
