/*
 * Holds Android client details under the fixed ANDROID_FIREBASE client type. Equality and hashing
 * depend on the details object, with the client type adding only a constant, and the text form
 * shows both the type and the details.
 */
package unnamed;

public final class AndroidClientInfo extends ClientInfo {

  public final AndroidClientDetails androidClientInfo;

  public AndroidClientInfo(AndroidClientDetails androidClientInfo) {
    this.androidClientInfo = androidClientInfo;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ClientInfo) {
      ClientInfo other = (ClientInfo) o;
      ClientType clientType = ClientType.ANDROID_FIREBASE;
      return clientType.equals(clientType)
          && androidClientInfo.equals(((AndroidClientInfo) other).androidClientInfo);
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Folds in the constant type hash first, so two instances with equal details always produce
    // the same hash.
    return (ClientType.ANDROID_FIREBASE.hashCode() ^ 1000003) * 1000003 ^ androidClientInfo.hashCode();
  }

  @Override
  public final String toString() {
    return "ClientInfo{clientType=" + ClientType.ANDROID_FIREBASE + ", androidClientInfo=" + androidClientInfo + "}";
  }
}
