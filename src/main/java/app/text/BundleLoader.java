package app.text;

/**
 * Receives a mode with a password and byte data to load.
  */
public interface BundleLoader
{
    /**
     * Initialize the instance with the specified mode and password.
     * @param mode The mode.
     * @param password The password.
     */
    void initMode(int mode, String password);

    /**
     * Load the contents of the input byte array.
     * @param data The bytes to load.
     */
    void loadData(byte[] data);

    /**
     * Load the contents of the input byte array.
     * @param data The bytes to load.
     */
    void loadBundle(byte[] data);
}
