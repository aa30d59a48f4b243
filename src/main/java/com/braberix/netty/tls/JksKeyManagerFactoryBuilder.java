package com.braberix.netty.tls;

import com.braberix.common.type.Builder;
import com.braberix.common.type.BuilderException;

import javax.net.ssl.KeyManagerFactory;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

/**
 * Builds a {@link KeyManagerFactory} from a JKS key store file whose keys are protected by the
 * key store password.
 */
public class JksKeyManagerFactoryBuilder implements Builder<KeyManagerFactory> {

    // Class info
    private static final Class<?> CLASS = JksKeyManagerFactoryBuilder.class;
    private static final String CLASS_NAME = CLASS.getName();

    private final String mKeyStoreFile;
    private final String mPassword;


    /**
     * @param keyStoreFile path of the JKS key store file
     * @param password password of the key store and of its keys
     */
    public JksKeyManagerFactoryBuilder( String keyStoreFile, String password ) {
        mKeyStoreFile = keyStoreFile;
        mPassword = password;
    }

    @Override
    public KeyManagerFactory build() throws BuilderException {
        // A null password loads the store without its integrity check.
        char[] password = ( mPassword != null )? mPassword.toCharArray() : null;
        // Every call rereads the file. The stream is closed also on failure.
        try( InputStream in = new FileInputStream( mKeyStoreFile ) ) {
            KeyStore keyStore = KeyStore.getInstance( "JKS" );
            keyStore.load( in, password );
            KeyManagerFactory kmf = KeyManagerFactory.getInstance( KeyManagerFactory.getDefaultAlgorithm() );
            // The store password also unlocks the keys, so a key with another password makes this
            // fail.
            kmf.init( keyStore, password );
            return kmf;
        } catch( Exception e ) {
            throw new BuilderException( CLASS_NAME +".build(): cannot load the JKS key store '"
                                        + mKeyStoreFile +"': "+ e, e );
        }
    }
}
