/*
 * Keeps a password only in encrypted Base64 form. fromPlain encrypts through setPassword,
 * fromStorage and clone copy the stored text unchanged, and getPassword decrypts on every call.
 * Encryption is AES-GCM with a key derived by PBKDF2 from the class-wide secret and a random salt
 * per value. The IV and salt are stored ahead of the ciphertext. encrypt and decrypt share one
 * static Cipher and re-initialize it on each call.
 */
package Util.Bean;

import Util.Base64;
import Util.Logging.Loggeur;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Password implements CvtCloneable
{
  private static final String __ENCRYPT_ALGO = "AES/GCM/NoPadding";


  /**
   * Passed to GCMParameterSpec in bits, i.e. 128.
   */
  private static final int __TAG_LENGTH_BYTE = 16; 
  /**
   * decrypt splits the buffer at these fixed offsets, so changing either length makes already
   * stored values unreadable.
   */
  private static final int __IV_LENGTH_BYTE = 16;
  private static final int __SALT_LENGTH_BYTE = 16;
  private static final int __AES_KEY_BYTE = 32;

  /**
   * Created lazily by getCipher and shared by all instances.
   */
  private static Cipher __CYPHER = null;


//Paramètres nécessaire pour encrypter / décrypter
  private static String __AES_KEY = "<AES_KEY_PLACEHOLDER>";

  /**
   * Base64 of iv, salt and ciphertext, or null when the password was blank or encryption failed.
   */
  private String _encryptePassword = null;
  
  private Password() { }
  
  public static Password fromPlain(char[] password) {
    return fromPlain(new String(password));
  }
  
  public static Password fromPlain(String password) {
      Password p = new Password();
      p.setPassword(password);
      return p;
    }
  
  public static Password fromStorage(String passwordFromStorage) {
      Password p = new Password();
      p.setPasswordFromStrorage(passwordFromStorage);
      return p;
    }
  
	@Override
  public Object clone()
  {
    // Copies the stored text without decrypting, so the clone holds the identical ciphertext.
    Password newPwd = new Password();
    newPwd.setPasswordFromStrorage(_encryptePassword);
    return newPwd;
  }
  
  public String getPasswordForStorage() {
    if (_encryptePassword==null) return "";
    return _encryptePassword;
  }
  
 public String getPassword() {
    String password = null;
    // Blank storage and any decryption failure, such as a tag mismatch, both end as an empty
    // string. Failures are logged first.
    try { 
      password = decrypt(_encryptePassword);
    } catch (Exception e) {
      Loggeur.log(e);
    }
    if (password==null) {
      password = "";
    }
    return password;
  }
  
  public void setPassword(String password) {
    try
    {
      _encryptePassword = encrypt(password);
    }
    catch (GeneralSecurityException e) {
      Loggeur.log(e);
      // Leaves no stale ciphertext, so getPassword then returns an empty string.
      _encryptePassword = null;
    }
  }
 
  public void setPasswordFromStrorage(String passwordFromStorage) {
      _encryptePassword = passwordFromStorage;
  }
  
  private static String encrypt(String password) throws GeneralSecurityException {
    // A blank password is stored as null and read back as "".
    if (password==null || password.isBlank()) return null;
    byte[] iv = generateRandom(__IV_LENGTH_BYTE);
    byte[] salt = generateRandom(__SALT_LENGTH_BYTE); 
    
    // A fresh salt means a fresh derived key, so the same password encrypts differently every
    // time.
    getCipher().init(Cipher.ENCRYPT_MODE, getAESKey(salt), getAlgoParam(iv));
    byte[] cipherText = getCipher().doFinal(password.getBytes(Charset.defaultCharset()));
    // Layout: 16 IV bytes, 16 salt bytes, then ciphertext with the 16-byte tag appended. An 8-byte
    // password gives 16+16+8+16 = 56 bytes.
    byte[] encryptedPassword = ByteBuffer.allocate(iv.length + salt.length + cipherText.length).put(iv).put(salt).put(cipherText).array();
    
    return Base64.encode(encryptedPassword);
  }


  private static String decrypt(String encryptedPassword) throws GeneralSecurityException {
    if (encryptedPassword==null || encryptedPassword.isBlank()) return null;
    byte[] decode = Base64.decode(encryptedPassword);
    ByteBuffer bb = ByteBuffer.wrap(decode);
    byte [] iv = new byte[__IV_LENGTH_BYTE];
    bb.get(iv);
    byte [] salt = new byte[__SALT_LENGTH_BYTE];
    bb.get(salt);
    // The rest is the ciphertext followed by the tag.
    byte[] cipherText= new byte[bb.remaining()];
    bb.get(cipherText);

    getCipher().init(Cipher.DECRYPT_MODE, getAESKey(salt), getAlgoParam(iv));
    // Throws a GeneralSecurityException when the tag does not verify.
    byte[] password = getCipher().doFinal(cipherText);
    // Must use the same default charset as encrypt for the text to match.
    return new String(password, Charset.defaultCharset());
  }
  
  
  private static SecretKey getAESKey(byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
    SecretKeyFactory factory = SecretKeyFactory.getInstance( "PBKDF2WithHmacSHA256");
    // 65536 iterations with 256-bit output give a 32-byte AES key. The same salt always reproduces
    // the same key.
    KeySpec spec = new PBEKeySpec(__AES_KEY.toCharArray(), salt, 65536, 256);
    return new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
  }
  
  private static Cipher getCipher() throws GeneralSecurityException {
    if (__CYPHER==null) {
      __CYPHER = Cipher.getInstance(__ENCRYPT_ALGO);
    }
    return __CYPHER;
  }
  
  private static AlgorithmParameterSpec getAlgoParam(byte[] iv) {
    return new GCMParameterSpec(8 * __TAG_LENGTH_BYTE, iv);
  }
  

  
  
  
  /**
   * Decodes a fixed stored value and prints the result, which is empty if decryption fails.
   */
  public static void main(String[] args) {
    System.out.println("----------------------------------");
    System.out.println("- Test decoding -");
    System.out.println("----------------------------------");
     
    Password decoding = new Password();
    String securedPassword = "q0gvPAsXUWKu7Gthck4yhkH9JMJGbu8p4XvTLCME6AMm570Jmrkwk+l+TKlb\r\n+5z2S9aYbA==";
    decoding.setPasswordFromStrorage(securedPassword);
    System.out.println("Secured password '" + securedPassword + "' : " + decoding.getPassword());
    
  }
  

  /** @param length in byte */
  private static byte[] generateRandom(int length) {
    byte[] random = new byte[length];
    // A new SecureRandom is created on each call, for IVs and salts.
    new SecureRandom().nextBytes(random);
    return random;
  }

  
}
