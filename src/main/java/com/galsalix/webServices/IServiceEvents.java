/*
 * Callback pair for a service operation's start and its OperationResult.
 */
package com.galsalix.webServices;

public interface IServiceEvents
{
	void Starting();
	void Completed(OperationResult result);
}
