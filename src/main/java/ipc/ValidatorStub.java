/*
 * Base for ICertificateValidator implementations, adding a version constant of 0.
 */
package ipc;

import binder.BaseStub;

public abstract class ValidatorStub extends BaseStub implements ICertificateValidator {
  public static final int version = 0;

  protected ValidatorStub() {
    super(null);
  }
}
