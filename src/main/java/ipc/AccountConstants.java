/*
 * Extends the account accessor stub with a version constant of 0.
 */
package ipc;

public abstract class AccountConstants extends IAccountAccessor.IAccountAccessorStub
{
  public static final int version = 0;
}
