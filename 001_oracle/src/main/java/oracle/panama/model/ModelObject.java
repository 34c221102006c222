/*
 * Declares the base contract for persisted model objects: id, name, system flag, type identity,
 * timestamps, delete and undoAll.
 */
package oracle.panama.model;

import java.util.Date;

public interface ModelObject
extends 
	XMLObject 
{

	/**
	 * Base type id; the subinterfaces Device and Transformer hide it with their own TYPEID.
	 */
	public static final int TYPEID = 0;

	long getId();
	String getName();
	void setName(String name);
	boolean isSystem();
	void setSystem(boolean system);
	String getTypeName();
	int getTypeId();
	Date getCreatedDate();
	Date getLastModifiedDate();
	void delete();
	void undoAll();

}
