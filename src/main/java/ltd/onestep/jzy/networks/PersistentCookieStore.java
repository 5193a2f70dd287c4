package ltd.onestep.jzy.networks;

public class PersistentCookieStore {
}
