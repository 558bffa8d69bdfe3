/*
 * Holds one tax parameter as a name and a value string, both null until set, with plain accessors
 * and no checks.
 */
package com.selsavia.arch.product;

public class TaxParameter
{
    private String  name;

    private String  value;

    public String getName()
    {
        return( name );
    }

    public String getValue()
    {
        return( value );
    }

    public void setName( String n )
    {
        name = n;
    }

    public void setValue( String v )
    {
        value = v;
    }
}
