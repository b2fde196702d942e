package com.norrito.platform.model;

import com.norrito.platform.common.DataType;
import com.norrito.platform.globalization.GlobalizationBean;

/**
 * Table field information bean<br>
 */
public class ModelPropertyBean extends GlobalizationBean {
    private static final long serialVersionUID = 1L;
    /** Database table column types */
    private DataType dbDataType;
    /** TRUE if the field is part of the primary key */
    private boolean pk;
    /** TRUE if this field is not null */
    private boolean notNull;
    /** Display the default length of the field table */
    private int width;
    /** Default value of the field table */
    private String defaultValue;
    /** TRUE if this is a virtual field */
    private boolean virtual = false;

    public DataType getDbDataType() {
        return dbDataType;
    }

    /**
     * @param dbDataType
     */
    public void setDbDataType(String dbDataType) {
        // The text must be the exact name of a DataType constant, the same form TableModel writes
        // with name().
        this.dbDataType = DataType.valueOf(dbDataType);
    }

    /**
     * @return Returns the pk.
     */
    public boolean isPk() {
        return pk;
    }

    /**
     * @param pk
     *            The pk to set.
     */
    public void setPk(Boolean pk) {
        // A null flag, as from an unset column, is stored as false; notNull and virtual follow the
        // same rule.
        if (pk == null) {
            pk = false;
        }
        this.pk = pk;
    }

    public boolean isNotNull() {
        return notNull;
    }

    public void setNotNull(Boolean notNull) {
        if (notNull == null) {
            notNull = false;
        }
        this.notNull = notNull;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * @return Returns the width.
     */
    public int getWidth() {
        return width;
    }

    /**
     * @param width
     *            The width to set.
     */
    public void setWidth(int width) {
        // TableModel.addProperty treats 0 as not set and stores it as null.
        this.width = width;
    }

    /**
     * @return Returns the virtual.
     */
    public boolean isVirtual() {
        return virtual;
    }

    /**
     * @param virtual
     *            The virtual to set.
     */
    public void setVirtual(Boolean virtual) {
        if (virtual == null) {
            virtual = false;
        }
        this.virtual = virtual;
    }
}
