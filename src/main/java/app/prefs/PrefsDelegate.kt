/*
 * Property delegate that stores one value under a fixed key in the app's private shared
 * preferences file, which is named after the package. Long, String, Int, Boolean and Float go to
 * the matching native preference types. Any other type is Java-serialized, turned into a string
 * through ISO-8859-1 and then URL-encoded. The type branch is chosen from defaultValue on read and
 * from the value on write, and any exception on either side is caught, with reads falling back to
 * defaultValue.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import com.galvobex.beldafen.GameApplication
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.Charset
import kotlin.reflect.KProperty

class PrefsDelegate<T : Any>(val key: String, val defaultValue: T) {

    /**
     * The preferences are opened on first access, so the application context only has to exist
     * once the property is first read or written.
     */
    val prefs: Lazy<SharedPreferences> = lazy {
            GameApplication.getContext().getSharedPreferences(
                GameApplication.getContext().getPackageName(), Context.MODE_PRIVATE)

    }


    @Throws(IOException::class, ClassNotFoundException::class)
    fun <A> deserialize(encoded: String): A {
        val redStr = URLDecoder.decode(encoded, "UTF-8")
        // ISO-8859-1 maps each char back to exactly one byte, which undoes the byte-to-char step
        // in serialize.
        val byteArrayInputStream: ByteArrayInputStream = ByteArrayInputStream(redStr.toByteArray(Charset.forName("ISO-8859-1")))
        val objectInputStream: ObjectInputStream = ObjectInputStream(byteArrayInputStream)
        val o: A = objectInputStream.readObject() as A
        objectInputStream.close()
        byteArrayInputStream.close()
        return o
    }

    @Throws(IOException::class)
    fun <A> serialize(o: A): String {
        val byteArrayOutputStream: ByteArrayOutputStream = ByteArrayOutputStream()
        val objectOutputStream: ObjectOutputStream = ObjectOutputStream(byteArrayOutputStream)
        objectOutputStream.writeObject(o)
        // ISO-8859-1 turns each byte into one char, and URL encoding keeps the stored result a
        // plain printable string.
        val serStr = URLEncoder.encode(byteArrayOutputStream.toString("ISO-8859-1"), "UTF-8")
        objectOutputStream.close()
        byteArrayOutputStream.close()
        return serStr
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        try{
        // For other types the serialized default is the fallback string, so a missing key decodes
        // back to the default value.
        val o = when (defaultValue) {
            is Long -> prefs.value.getLong(key, defaultValue)
            is String -> prefs.value.getString(key, defaultValue)
            is Int -> prefs.value.getInt(key, defaultValue)
            is Boolean -> prefs.value.getBoolean(key, defaultValue)
            is Float -> prefs.value.getFloat(key, defaultValue)
            else -> deserialize<Any?>(prefs.value.getString(key, serialize(defaultValue)).orEmpty())
        }
        // 读取结果为空时回退到默认值
        return o!! as T
        }catch(e:Exception){
        }
        return defaultValue
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        try{
        // apply() writes to disk asynchronously, but later reads see the new value right away.
        prefs.value.edit().apply {
            when (value) {
                is Long -> putLong(key, value)
                is String -> putString(key, value)
                is Int -> putInt(key, value)
                is Boolean -> putBoolean(key, value)
                is Float -> putFloat(key, value)
                else -> putString(key, serialize(value))
            }
        }.apply()
        }catch (e:Exception){
        }

    }
}
