/*
 * Empty public class with no fields or methods; it holds no state.
 */
package com.dorrotro.HHBREADJP;

public class EventMgr 
{
}
