/*
 * Holds a named testcase parameter with a short type code (1 string, 2 integer, 3 boolean) and an
 * untyped value. Integer and string parameters keep their value as ';'-separated text, which
 * getIntegerValues and getStringValues expand into vectors; boolean values are stored as Boolean.
 * Equality and hashing use only the type and the name, never the value.
 */
package com.zenrano.xcommon.type;

import java.util.Vector;

public class CTestcaseParam
{
    private short   type;
    private String  name;
    private Object  value;


    /**
     * Defaults to type 1, the string code.
     */
    public CTestcaseParam(String name, String value)
    {
        this((short)1, name, value);
    }

    public CTestcaseParam(short type, String name, Object value)
    {
        this.type = type;
        this.name = name;
        this.value = value;
    }

    public short getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    public Object getValue()
    {
        return value;
    }

    /**
     * An Integer value is returned directly; otherwise the first element of getIntegerValues is
     * returned, so "5:8;2" gives 5. An empty list, as with any non-integer type, gives 0.
     */
    public int getIntegerValue()
    {
        if(value instanceof Integer)
            return ((Integer)value).intValue();

        Vector integerVector = getIntegerValues();
        if (integerVector.size() > 0)
            return ((Integer)integerVector.get(0)).intValue();
        else
            return 0;
    }

    /**
     * Needs a Boolean value; any other object fails the cast with ClassCastException.
     */
    public boolean getBooleanValue()
    {
        return ((Boolean)value).booleanValue();
    }

    // value is a ';'-separated list of integers or "start:end" ranges
    public Vector getIntegerValues()
    {
        Vector v = new Vector();
        // Only type 2 is expanded; every other type gives an empty vector.
        if(type != 2)
            return v;
        String valueStr = (String)value;
        String[] range = valueStr.split(";");
        for(int i=0; i<range.length; i++)
        {
            String integerStr = range[i];
            String[] splitString = integerStr.split(":");
            // A single part is a plain integer, and text that does not parse is dropped; items
            // with three or more ':' parts match neither branch and are skipped.
            if(splitString.length == 1)
            {
                try
                {
                    int intVal = Integer.parseInt(integerStr);
                    v.add(new Integer(intVal));
                }
                catch(NumberFormatException ex) {}
            }
            else if(splitString.length == 2)
            {
                // Bounds are parsed outside any catch, so a malformed bound throws
                // NumberFormatException to the caller. Ranges include both ends: "3:5" adds 3, 4
                // and 5, while "5:3" adds nothing.
                int startValue = Integer.parseInt(splitString[0]);
                int endValue = Integer.parseInt(splitString[1]);
                for(int j=startValue; j<=endValue; j++)
                {
                    try
                    {
                        v.add(new Integer(j));
                    }
                    catch(NumberFormatException ex){}
                }
            }
        }
        return v;
    }

    public Vector getStringValues()
    {
        Vector v = new Vector();
        // Only type 1 is split. String.split drops trailing empty strings, so "a;b;" gives [a, b].
        if(type != 1)
            return v;
        String valueStr = (String)value;
        String[] splitString = valueStr.split(";");
        for(int i=0; i<splitString.length; i++)
            v.add(new String(splitString[i]));
        return v;
    }

    public String getStringValue()
    {
        // Booleans become "1" or "0"; any value that is neither a Boolean nor a String, null
        // included, gives a fixed error text.
        if(value instanceof Boolean)
        {
            boolean boolVal = ((Boolean) value).booleanValue();
            return (boolVal == true ? "1" : "0");
        }
        else if(value instanceof String)
        {
            return (String) value;
        }
        else
            return "invalid testcase param type";
    }

    public void setType(short type)
    {
        this.type = type;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }

    public String toString()
    {
        return "(" + typeShortToString(type) + ") " + name + " = " + value;
    }

    public static String typeShortToString(short type)
    {
        switch(type)
        {
            case 2:
                return "integer";
            case 1:
                return "string";
            case 3:
                return "boolean";
            default:
                return "Unknown";
        }
    }

    /**
     * Matching ignores case, and any unrecognized name falls back to 1, the string code.
     */
    public static short typeStringToShort(String type)
    {
        if(type.equalsIgnoreCase("string"))
            return 1;
        else if(type.equalsIgnoreCase("integer"))
            return 2;
        else if(type.equalsIgnoreCase("boolean"))
            return 3;
        else
            return 1;
    }

    /**
     * Integer and string types keep the raw text; only boolean converts, with "true" or "1" in any
     * case giving true and everything else false. Unknown codes give null.
     */
    public static Object stringValueToObjectValue(short type, String valueStr)
    {
        try
        {
            switch(type)
            {
                case 2:
                    return valueStr;
                case 1:
                    return valueStr;
                case 3:
                    boolean boolValue = false;
                    if(valueStr.equalsIgnoreCase("true") || valueStr.equalsIgnoreCase("1"))
                        boolValue = true;
                    else
                        boolValue = false;
                    Boolean b = new Boolean(boolValue);
                    return b;
                default:
                    return null;
            }
        }
        catch(NumberFormatException e)
        {
            System.out.println("- - - - parsing problem: NumberFormatException");
            return null;
        }
    }

    /**
     * Equal when the class, type code and name match, and two null names count as equal; the value
     * plays no part.
     */
    public boolean equals(Object o)
    {
        if(this == o)
            return true;
        if((o == null) || (o.getClass() != this.getClass()))
            return false;
        CTestcaseParam param = (CTestcaseParam)o;
        boolean typeEquals = type == param.type;
        boolean nameEquals = (name == param.name) || (name != null && name.equals(param.name));
        return typeEquals && nameEquals;
    }

    /**
     * Uses the same two fields as equals, so equal params always get equal hashes.
     */
    public int hashCode()
    {
        int hash = 7;
        hash = 31 * hash + (int)type;
        hash = 31 * hash + (null == name ? 0 : name.hashCode());
        return hash;
    }
}
