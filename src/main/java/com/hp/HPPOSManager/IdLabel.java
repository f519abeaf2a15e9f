/*
 * Pairs an int id with a String label; setters fill both, only the label has a getter.
 */
package com.hp.HPPOSManager;

public class IdLabel
{
    int id;
    String label;


    public String getLabel()
    {
        return label;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }


}
