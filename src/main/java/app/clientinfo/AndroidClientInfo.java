/*
 * Holds one Android client's device and build details as an immutable value that stands in for the
 * datatransport library's AndroidClientInfo type. The nested builder collects values through
 * chained setters, and build() hands them to the constructor in a fixed order, giving a new
 * instance each time. The instance exposes its fields both directly and through the overridden
 * getters. Equality, hashing and toString all read the same twelve fields, so the three stay
 * consistent as long as any new field is added to each of them.
 */
package app.clientinfo;

import com.google.android.datatransport.cct.internal.AndroidClientInfo.Builder;

public final class AndroidClientInfo
    extends com.google.android.datatransport.cct.internal.AndroidClientInfo {

  /**
   * All twelve values are public final references, so callers may read them directly as well as
   * through the getters, but cannot reassign them after construction.
   */
  public final Integer sdkVersion;
  public final String model;
  public final String hardware;
  public final String device;
  public final String product;
  public final String osBuild;
  public final String manufacturer;
  public final String fingerprint;
  public final String locale;
  public final String country;
  public final String mccMnc;
  public final String applicationBuild;

  /**
   * Stores every argument exactly as given, with no null or format checks. Eleven parameters share
   * the String type, so a caller that swaps two of them still compiles; the order must match this
   * parameter list.
   */
  public AndroidClientInfo(
      Integer sdkVersion,
      String model,
      String hardware,
      String device,
      String product,
      String osBuild,
      String manufacturer,
      String fingerprint,
      String locale,
      String country,
      String mccMnc,
      String applicationBuild) {
    this.sdkVersion = sdkVersion;
    this.model = model;
    this.hardware = hardware;
    this.device = device;
    this.product = product;
    this.osBuild = osBuild;
    this.manufacturer = manufacturer;
    this.fingerprint = fingerprint;
    this.locale = locale;
    this.country = country;
    this.mccMnc = mccMnc;
    this.applicationBuild = applicationBuild;
  }

  /**
   * Each accessor overrides an abstract getter of the library base type and returns its field
   * unchanged. equals reads the other object only through these getters, which is what lets two
   * different implementations compare equal.
   */
  @Override
  public Integer getSdkVersion() {
    return sdkVersion;
  }

  @Override
  public String getModel() {
    return model;
  }

  @Override
  public String getHardware() {
    return hardware;
  }

  @Override
  public String getDevice() {
    return device;
  }

  @Override
  public String getProduct() {
    return product;
  }

  @Override
  public String getOsBuild() {
    return osBuild;
  }

  @Override
  public String getManufacturer() {
    return manufacturer;
  }

  @Override
  public String getFingerprint() {
    return fingerprint;
  }

  @Override
  public String getLocale() {
    return locale;
  }

  @Override
  public String getCountry() {
    return country;
  }

  @Override
  public String getMccMnc() {
    return mccMnc;
  }

  @Override
  public String getApplicationBuild() {
    return applicationBuild;
  }

  /**
   * Equality compares against any datatransport AndroidClientInfo through its accessors, not only
   * this class, so another one with the same values is equal. A null field matches only a null
   * field.
   */
  @Override
  public boolean equals(Object o) {
    // An identity check returns early before any field is compared.
    if (o == this) {
      return true;
    }
    if (o instanceof com.google.android.datatransport.cct.internal.AndroidClientInfo) {
      com.google.android.datatransport.cct.internal.AndroidClientInfo that =
          (com.google.android.datatransport.cct.internal.AndroidClientInfo) o;
      // Fields are compared in declaration order, and && stops at the first mismatch, so later
      // getters on the other object are not called once one field differs.
      return ((this.sdkVersion == null) ?
          (that.getSdkVersion() == null) : this.sdkVersion.equals(that.getSdkVersion()))
          && ((this.model == null) ?
          (that.getModel() == null) : this.model.equals(that.getModel()))
          && ((this.hardware == null) ?
          (that.getHardware() == null) : this.hardware.equals(that.getHardware()))
          && ((this.device == null) ?
          (that.getDevice() == null) : this.device.equals(that.getDevice()))
          && ((this.product == null) ?
          (that.getProduct() == null) : this.product.equals(that.getProduct()))
          && ((this.osBuild == null) ?
          (that.getOsBuild() == null) : this.osBuild.equals(that.getOsBuild()))
          && ((this.manufacturer == null) ?
          (that.getManufacturer() == null) : this.manufacturer.equals(that.getManufacturer()))
          && ((this.fingerprint == null) ?
          (that.getFingerprint() == null) : this.fingerprint.equals(that.getFingerprint()))
          && ((this.locale == null) ?
          (that.getLocale() == null) : this.locale.equals(that.getLocale()))
          && ((this.country == null) ?
          (that.getCountry() == null) : this.country.equals(that.getCountry()))
          && ((this.mccMnc == null) ?
          (that.getMccMnc() == null) : this.mccMnc.equals(that.getMccMnc()))
          && ((this.applicationBuild == null) ?
          (that.getApplicationBuild() == null)
          : this.applicationBuild.equals(that.getApplicationBuild()));
    }
    // Anything that is not the library type, including null since instanceof is false for null, is
    // unequal.
    return false;
  }

  @Override
  public int hashCode() {
    // The hash starts at 1 and, for each field in declaration order, is multiplied by 1000003 and
    // then XORed with that field's hash, with 0 for null. After the first step, h$ is 1000003; an
    // sdkVersion of 0 hashes to 0 and leaves it unchanged. Multiplication overflows int silently,
    // which Java defines as wrap-around. Reordering these steps changes the values produced,
    // though equal objects would still hash alike.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (sdkVersion == null) ? 0 : sdkVersion.hashCode();
    h$ *= 1000003;
    h$ ^= (model == null) ? 0 : model.hashCode();
    h$ *= 1000003;
    h$ ^= (hardware == null) ? 0 : hardware.hashCode();
    h$ *= 1000003;
    h$ ^= (device == null) ? 0 : device.hashCode();
    h$ *= 1000003;
    h$ ^= (product == null) ? 0 : product.hashCode();
    h$ *= 1000003;
    h$ ^= (osBuild == null) ? 0 : osBuild.hashCode();
    h$ *= 1000003;
    h$ ^= (manufacturer == null) ? 0 : manufacturer.hashCode();
    h$ *= 1000003;
    h$ ^= (fingerprint == null) ? 0 : fingerprint.hashCode();
    h$ *= 1000003;
    h$ ^= (locale == null) ? 0 : locale.hashCode();
    h$ *= 1000003;
    h$ ^= (country == null) ? 0 : country.hashCode();
    h$ *= 1000003;
    h$ ^= (mccMnc == null) ? 0 : mccMnc.hashCode();
    h$ *= 1000003;
    h$ ^= (applicationBuild == null) ? 0 : applicationBuild.hashCode();
    return h$;
  }

  @Override
  public String toString() {
    // String concatenation prints a null field as the text null, so sdkVersion 30 with no model
    // gives "AndroidClientInfo{sdkVersion=30, model=null, ...}".
    return "AndroidClientInfo{"
        + "sdkVersion=" + sdkVersion
        + ", model=" + model
        + ", hardware=" + hardware
        + ", device=" + device
        + ", product=" + product
        + ", osBuild=" + osBuild
        + ", manufacturer=" + manufacturer
        + ", fingerprint=" + fingerprint
        + ", locale=" + locale
        + ", country=" + country
        + ", mccMnc=" + mccMnc
        + ", applicationBuild=" + applicationBuild
        + "}";
  }

  /**
   * Fields left unset stay null, and build() does no checks. Each call to build() returns a new
   * instance with the builder's current values, so the builder can be reused.
   */
  public static final class AndroidClientInfoBuilder extends Builder {

    /**
     * These fields are public and mutable, so code can set them directly and bypass the setters;
     * build() reads whatever they hold at the time of the call.
     */
    public Integer sdkVersion;
    public String model;
    public String hardware;
    public String device;
    public String product;
    public String osBuild;
    public String manufacturer;
    public String fingerprint;
    public String locale;
    public String country;
    public String mccMnc;
    public String applicationBuild;

    /**
     * Every setter stores its argument, null included, and returns this builder so calls can be
     * chained.
     */
    @Override
    public Builder setSdkVersion(Integer sdkVersion) {
      this.sdkVersion = sdkVersion;
      return this;
    }

    @Override
    public Builder setModel(String model) {
      this.model = model;
      return this;
    }

    @Override
    public Builder setHardware(String hardware) {
      this.hardware = hardware;
      return this;
    }

    @Override
    public Builder setDevice(String device) {
      this.device = device;
      return this;
    }

    @Override
    public Builder setProduct(String product) {
      this.product = product;
      return this;
    }

    @Override
    public Builder setOsBuild(String osBuild) {
      this.osBuild = osBuild;
      return this;
    }

    @Override
    public Builder setManufacturer(String manufacturer) {
      this.manufacturer = manufacturer;
      return this;
    }

    @Override
    public Builder setFingerprint(String fingerprint) {
      this.fingerprint = fingerprint;
      return this;
    }

    @Override
    public Builder setLocale(String locale) {
      this.locale = locale;
      return this;
    }

    @Override
    public Builder setCountry(String country) {
      this.country = country;
      return this;
    }

    @Override
    public Builder setMccMnc(String mccMnc) {
      this.mccMnc = mccMnc;
      return this;
    }

    @Override
    public Builder setApplicationBuild(String applicationBuild) {
      this.applicationBuild = applicationBuild;
      return this;
    }

    /**
     * Arguments are passed in the constructor's parameter order. Because most are Strings, that
     * order has to be kept by hand when fields are added or moved.
     */
    @Override
    public com.google.android.datatransport.cct.internal.AndroidClientInfo build() {
      return new AndroidClientInfo(
          sdkVersion,
          model,
          hardware,
          device,
          product,
          osBuild,
          manufacturer,
          fingerprint,
          locale,
          country,
          mccMnc,
          applicationBuild);
    }
  }

}
