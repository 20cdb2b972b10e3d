package app.clientinfo;

/**
 * Immutable value holding device and build details. Every field may be null, and the constructor
 * stores them unchecked.
 */
public final class AndroidClientInfo extends a_2 {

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

  @Override
  public Integer m() {
    return sdkVersion;
  }

  @Override
  public String j() {
    return model;
  }

  @Override
  public String f() {
    return hardware;
  }

  @Override
  public String d() {
    return device;
  }

  @Override
  public String l() {
    return product;
  }

  @Override
  public String k() {
    return osBuild;
  }

  @Override
  public String h() {
    return manufacturer;
  }

  @Override
  public String e() {
    return fingerprint;
  }

  @Override
  public String g() {
    return locale;
  }

  @Override
  public String c() {
    return country;
  }

  @Override
  public String i() {
    return mccMnc;
  }

  @Override
  public String b() {
    return applicationBuild;
  }

  /**
   * Equality compares against any a_2 through its accessors, not only AndroidClientInfo, so
   * another a_2 with the same values is equal. A null field matches only a null field.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof a_2) {
      a_2 that = (a_2) o;
      return ((this.sdkVersion == null) ?
          (that.m() == null) : this.sdkVersion.equals(that.m()))
          && ((this.model == null) ?
          (that.j() == null) : this.model.equals(that.j()))
          && ((this.hardware == null) ?
          (that.f() == null) : this.hardware.equals(that.f()))
          && ((this.device == null) ?
          (that.d() == null) : this.device.equals(that.d()))
          && ((this.product == null) ?
          (that.l() == null) : this.product.equals(that.l()))
          && ((this.osBuild == null) ?
          (that.k() == null) : this.osBuild.equals(that.k()))
          && ((this.manufacturer == null) ?
          (that.h() == null) : this.manufacturer.equals(that.h()))
          && ((this.fingerprint == null) ?
          (that.e() == null) : this.fingerprint.equals(that.e()))
          && ((this.locale == null) ?
          (that.g() == null) : this.locale.equals(that.g()))
          && ((this.country == null) ?
          (that.c() == null) : this.country.equals(that.c()))
          && ((this.mccMnc == null) ?
          (that.i() == null) : this.mccMnc.equals(that.i()))
          && ((this.applicationBuild == null) ?
          (that.b() == null)
          : this.applicationBuild.equals(that.b()));
    }
    return false;
  }

  /**
   * Multiplies by 1000003 and then XORs in each field, in declaration order, wrapping on int
   * overflow. A null field adds 0, so with every field null the result is 1000003 raised to the
   * 12th power, truncated to 32 bits. Reordering fields changes every hash. Any field added to
   * equals must be added here too.
   */
  @Override
  public int hashCode() {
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

  /**
   * Null fields print as "null". The output includes the full build fingerprint.
   */
  @Override
  public String toString() {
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
   * Fields left unset stay null, and a() does no checks. Each call to a() returns a new instance
   * with the builder's current values, so the builder can be reused.
   */
  public static final class AndroidClientInfoBuilder extends a_2.a_3 {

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

    @Override
    public a_2.a_3 m(Integer id) {
      this.sdkVersion = id;
      return this;
    }

    @Override
    public a_2.a_3 j(String model) {
      this.model = model;
      return this;
    }

    @Override
    public a_2.a_3 f(String hardware) {
      this.hardware = hardware;
      return this;
    }

    @Override
    public a_2.a_3 d(String device) {
      this.device = device;
      return this;
    }

    @Override
    public a_2.a_3 l(String product) {
      this.product = product;
      return this;
    }

    @Override
    public a_2.a_3 k(String osBuild) {
      this.osBuild = osBuild;
      return this;
    }

    @Override
    public a_2.a_3 h(String manufacturer) {
      this.manufacturer = manufacturer;
      return this;
    }

    @Override
    public a_2.a_3 e(String fingerprint) {
      this.fingerprint = fingerprint;
      return this;
    }

    @Override
    public a_2.a_3 g(String locale) {
      this.locale = locale;
      return this;
    }

    @Override
    public a_2.a_3 c(String country) {
      this.country = country;
      return this;
    }

    @Override
    public a_2.a_3 i(String mccMnc) {
      this.mccMnc = mccMnc;
      return this;
    }

    @Override
    public a_2.a_3 b(String applicationBuild) {
      this.applicationBuild = applicationBuild;
      return this;
    }

    @Override
    public a_2 a() {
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
