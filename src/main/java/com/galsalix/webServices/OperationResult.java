/*
 * Holds a service call's method name, result, exception and caller tag.
 */
package com.galsalix.webServices;

public class OperationResult<T>
{
	public Exception Exception;
	public String MethodName;
	public T Result;
	public Object Tag;
}
