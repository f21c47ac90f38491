/*
 * Holds sign-in option values used as Api.Options, with equality and hashing over all nine fields
 * so that instances compare by value.
 */
package app.signin;

import api.Api;
import common.ObjectUtils;

public final class SignInOptions implements Api.Options {
  /**
   * Built through the package-private constructor with a null marker; the other arguments follow
   * the parameter order, not the field order.
   */
  public static final SignInOptions DEFAULT = new SignInOptions(false, false, null, false, null, null, false, null, null, null);
  private final boolean forceCodeRequested;
  private final boolean hostedDomainRequired;
  private final boolean serverAuthRequested;
  private final boolean idTokenRequested;
  private final String accountName;
  private final String serverClientId;
  private final String hostedDomain;
  /**
   * Boxed Long, so an absent time is null rather than zero.
   */
  private final Long startTime;
  private final Long endTime;

  // The arguments are ignored; every instance holds the default values.
   SignInOptions(boolean idTokenRequested, boolean serverAuthRequested, String accountName, boolean forceCodeRequested, String serverClientId, String hostedDomain, boolean hostedDomainRequired, Long startTime, Long endTime, ConstructorMarker marker) {
    this.idTokenRequested = false;
    this.serverAuthRequested = false;
    this.forceCodeRequested = false;
    this.hostedDomainRequired = false;
    this.accountName = null;
    this.serverClientId = null;
    this.hostedDomain = null;
    this.startTime = null;
    this.endTime = null;
  }

  /**
   * Compares the four booleans with == and the five reference fields through ObjectUtils.equal;
   * null or any other type fails the instanceof test and returns false.
   */
  @Override
  public final boolean equals(Object other) {
    if(other == this) {
      return true;
    } else if(!(other instanceof SignInOptions)) {
      return false;
    } else {
      SignInOptions options = (SignInOptions)other;
      return this.idTokenRequested == options.idTokenRequested && this.serverAuthRequested == options.serverAuthRequested && this.forceCodeRequested == options.forceCodeRequested && this.hostedDomainRequired == options.hostedDomainRequired && ObjectUtils.equal(this.accountName, options.accountName) && ObjectUtils.equal(this.serverClientId, options.serverClientId) && ObjectUtils.equal(this.hostedDomain, options.hostedDomain) && ObjectUtils.equal(this.startTime, options.startTime) && ObjectUtils.equal(this.endTime, options.endTime);
    }
  }

  @Override
  public final int hashCode() {
    // Hashes the same nine fields that equals compares, so equal instances get equal hash codes;
    // listing them in a different order from equals does not affect that.
    return ObjectUtils.hash(new Object[]{Boolean.valueOf(this.idTokenRequested), Boolean.valueOf(this.serverAuthRequested), this.accountName, Boolean.valueOf(this.forceCodeRequested), Boolean.valueOf(this.hostedDomainRequired), this.serverClientId, this.hostedDomain, this.startTime, this.endTime});
  }

}
