/*
 * Supplies the table name, primary key and content from which FlatFilePersistFactory builds one
 * file per register.
 */
package com.selsavia.arch.persistence;

public interface FlatFileRegister {
    public String getTableName();
    public byte[] getBytes();
    public void setBytes(byte[] b);
    public String getPrimaryKey();
}
