package app.clientinfo;

/**
 * Device and build details of an Android client, read through one accessor each.
 */
public abstract class a_2 {

  public abstract Integer m();

  public abstract String j();

  public abstract String f();

  public abstract String d();

  public abstract String l();

  public abstract String k();

  public abstract String h();

  public abstract String e();

  public abstract String g();

  public abstract String c();

  public abstract String i();

  public abstract String b();

  /**
   * Sets each detail in turn; a() builds the value.
   */
  public abstract static class a_3 {

    public abstract a_3 m(Integer sdkVersion);

    public abstract a_3 j(String model);

    public abstract a_3 f(String hardware);

    public abstract a_3 d(String device);

    public abstract a_3 l(String product);

    public abstract a_3 k(String osBuild);

    public abstract a_3 h(String manufacturer);

    public abstract a_3 e(String fingerprint);

    public abstract a_3 g(String locale);

    public abstract a_3 c(String country);

    public abstract a_3 i(String mccMnc);

    public abstract a_3 b(String applicationBuild);

    public abstract a_2 a();
  }
}
