/*
 * Gives each list item a sequential instance id from a class-wide counter.
 */
package com.cyronia.quickstocks;

abstract class ListItem
{
    protected static long nextInstanceId;
    long instanceId;

    public ListItem() {
        instanceId = nextInstanceId++;
    }
}
