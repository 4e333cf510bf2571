/*
 * Holds one license record as strings, two bytes and a Bundle of extras, and is Parcelable so it
 * can cross the listener Binder calls. writeToParcel and the Parcel constructor must list the
 * fields in the same order (type, state, key, device id, product, vendor, expiry, serial, extras,
 * then extra1 to extra6), since a parcel carries no field names. Fields start as empty strings, an
 * empty Bundle, state 0 and type 1. A License built from a parcel takes every one of those values
 * from the parcel instead.
 */
package com.honeywell.license;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class License
  implements Parcelable
{
  /**
   * A raw Creator whose createFromParcel and newArray delegate to typed helpers.
   * ILicenseListListener's createTypedArrayList and ILicenseListener's onTransact use it to
   * rebuild License objects.
   */
  public static final Parcelable.Creator<License> CREATOR = new Parcelable.Creator()
  {
    public License fromParcel(Parcel paramParcel)
    {
      return new License(paramParcel);
    }

    public License[] newArrayOf(int paramInt)
    {
      // Returns an array of nulls of the requested size, as newArray requires.
      return new License[paramInt];
    }

    @Override
    public Object createFromParcel(Parcel paramParcel)
    {
      return fromParcel(paramParcel);
    }

    @Override
    public Object[] newArray(int paramInt)
    {
      return newArrayOf(paramInt);
    }
  };
  private String deviceId = "";
  private String expiry = "";
  private Bundle extras = new Bundle();
  private String extra1 = "";
  private String extra2 = "";
  private String extra3 = "";
  private String extra4 = "";
  private String extra5 = "";
  private String extra6 = "";
  private String licenseKey = "";
  private String product = "";
  private String serial = "";
  private byte state = 0;
  private byte type = 1;
  private String vendor = "";

  public License()
  {
  }

  /**
   * Reads in exactly the order writeToParcel writes; changing one order without the other shifts
   * every later field. A null string or Bundle written by the sender comes back as null and
   * replaces the empty default.
   */
  public License(Parcel paramParcel)
  {
    // type and state are single bytes and come first.
    setType(paramParcel.readByte());
    setState(paramParcel.readByte());
    setLicenseKey(paramParcel.readString());
    setDeviceId(paramParcel.readString());
    setProduct(paramParcel.readString());
    setVendor(paramParcel.readString());
    setExpiry(paramParcel.readString());
    setSerial(paramParcel.readString());
    setExtras(paramParcel.readBundle());
    setExtra1(paramParcel.readString());
    setExtra2(paramParcel.readString());
    setExtra3(paramParcel.readString());
    setExtra4(paramParcel.readString());
    setExtra5(paramParcel.readString());
    setExtra6(paramParcel.readString());
  }

  @Override
  public int describeContents()
  {
    // Returns 0, so no file descriptors or other special objects are flagged in the parcel.
    return 0;
  }

  public String getDeviceId()
  {
    return this.deviceId;
  }

  public String getExpiry()
  {
    return this.expiry;
  }

  public Bundle getExtras()
  {
    // Returns the held Bundle itself, not a copy, so changes made through it alter this License.
    return this.extras;
  }

  public String getExtra1()
  {
    return this.extra1;
  }

  public String getExtra2()
  {
    return this.extra2;
  }

  public String getExtra3()
  {
    return this.extra3;
  }

  public String getExtra4()
  {
    return this.extra4;
  }

  public String getExtra5()
  {
    return this.extra5;
  }

  public String getExtra6()
  {
    return this.extra6;
  }

  public String getLicenseKey()
  {
    return this.licenseKey;
  }

  public String getProduct()
  {
    return this.product;
  }

  public String getSerial()
  {
    return this.serial;
  }

  public String getVendor()
  {
    return this.vendor;
  }

  public void setDeviceId(String paramString)
  {
    this.deviceId = paramString;
  }

  public void setExpiry(String paramString)
  {
    this.expiry = paramString;
  }

  public void setExtras(Bundle paramBundle)
  {
    // Stored as given, with no copy and null included; writeBundle then sends it as null.
    this.extras = paramBundle;
  }

  public void setExtra1(String paramString)
  {
    this.extra1 = paramString;
  }

  public void setExtra2(String paramString)
  {
    this.extra2 = paramString;
  }

  public void setExtra3(String paramString)
  {
    this.extra3 = paramString;
  }

  public void setExtra4(String paramString)
  {
    this.extra4 = paramString;
  }

  public void setExtra5(String paramString)
  {
    this.extra5 = paramString;
  }

  public void setExtra6(String paramString)
  {
    this.extra6 = paramString;
  }

  public void setLicenseKey(String paramString)
  {
    this.licenseKey = paramString;
  }

  public void setProduct(String paramString)
  {
    this.product = paramString;
  }

  public void setSerial(String paramString)
  {
    this.serial = paramString;
  }

  /**
   * No range check is made, so any byte is kept and sent as is.
   */
  public void setState(byte paramByte)
  {
    this.state = paramByte;
  }

  /**
   * Same as setState: the byte is stored unchecked and written first by writeToParcel.
   */
  public void setType(byte paramByte)
  {
    this.type = paramByte;
  }

  public void setVendor(String paramString)
  {
    this.vendor = paramString;
  }

  @Override
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    // type and state go first as bytes; keep this sequence in step with License(Parcel).
    paramParcel.writeByte(this.type);
    paramParcel.writeByte(this.state);
    paramParcel.writeString(this.licenseKey);
    paramParcel.writeString(this.deviceId);
    paramParcel.writeString(this.product);
    paramParcel.writeString(this.vendor);
    paramParcel.writeString(this.expiry);
    paramParcel.writeString(this.serial);
    // The Bundle sits between serial and extra1, so both sides must place it there.
    paramParcel.writeBundle(this.extras);
    paramParcel.writeString(this.extra1);
    paramParcel.writeString(this.extra2);
    paramParcel.writeString(this.extra3);
    paramParcel.writeString(this.extra4);
    paramParcel.writeString(this.extra5);
    // extra6 is the last field; anything added after it must be read last in License(Parcel) as
    // well.
    paramParcel.writeString(this.extra6);
  }
}
