/*
 * Generic callback interfaces with zero, one or two arguments, either returning a result (IFunc)
 * or nothing (IAction).
 */
package com.galsalix.webServices;

public class Functions
{
	public interface IFunc<Res>
	{
		public Res Func();
	}

	public interface IAction
	{
		public void Action();
	}

	public interface IFunc1<T, Res>
	{
		public Res Func(T arg);
	}

	public interface IAction1<T>
	{
		public void Action(T arg);
	}

	public interface IFunc2<T1, T2, Res>
	{
		public Res Func(T1 arg1, T2 arg2);
	}
}
