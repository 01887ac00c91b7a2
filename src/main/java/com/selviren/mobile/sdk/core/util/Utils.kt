/*
 * Gathers small shared helpers: a weak-reference property delegate used for component parents and
 * views, JSON output through Gson, ID and time sources, and string and boolean helpers. The only
 * state they keep is the Gson instances and an ID counter.
 */
package com.selviren.mobile.sdk.core.util

import android.view.View
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.selviren.mobile.SdkConstants
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlin.properties.ReadWriteProperty
import kotlin.random.Random
import kotlin.reflect.KProperty

/**
 * Holds its value weakly, so a component never keeps its parent, view or context alive.
 */
internal class PropertyDelegate<T>(value: T?) : ReadWriteProperty<Any?, T?> {
    /**
     * A null value stores no reference at all. Reads then return null, just as they do once the
     * referent is collected.
     */
    private var reference = value?.let { WeakReference(it) }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? = reference?.get()

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        reference = value?.let { WeakReference(it) }
    }
}

internal object GsonHolder {
    val gson: Gson = Gson()

    fun toJson(value: Any?): String = gson.toJson(value)
}

internal object JsonUtil {
    private val prettyGson = GsonBuilder().setPrettyPrinting().create()

    /**
     * Compact output goes through the shared Gson; only pretty output uses the second instance.
     */
    fun toJson(value: Any?): String = GsonHolder.toJson(value)

    fun toFormattedJson(value: Any?, pretty: Boolean): String = if (pretty) prettyGson.toJson(value) else toJson(value)
}

internal object RandomUtil {
    fun randomUUID(): UUID = UUID.randomUUID()

    /**
     * The bound is exclusive, so IDs range from 0 to Long.MAX_VALUE minus 1 and are never
     * negative.
     */
    fun generateId(): Long = Random.nextLong(Long.MAX_VALUE)
}

internal object TimeProvider {
    fun currentTimeMillis() = System.currentTimeMillis()

    /**
     * Seconds since the epoch, the unit of a token's exp.
     */
    fun currentTime() = System.currentTimeMillis() / 1000
}

internal object BuildInfo {
    fun sdkVersion(): String = SdkConstants.sdkVersion

    fun timestamp(): String = System.currentTimeMillis().toString()
}

internal object ClassIdProvider {
    /**
     * The hex of the identity hash, such as 1a2b3c. It ignores any overridden hashCode, but
     * distinct objects can still share it.
     */
    fun getId(instance: Any): String = Integer.toHexString(System.identityHashCode(instance))
}

internal object ButtonUtils {
    fun instanceId(button: View): String = ClassIdProvider.getId(button)
}

internal object IdGenerator {
    /**
     * Starts at a random value from 1 up to, but not including, 0xFFFF, so IDs differ between
     * runs. Each call adds one atomically, so concurrent calls get distinct IDs.
     */
    private val counter = AtomicInteger(Random.nextInt(1, 0xFFFF))

    fun nextId() = counter.incrementAndGet()
}

internal object BooleanUtils {
    fun isTrue(value: Boolean?) = value == true
}

internal object StringUtils {
    /**
     * Lower case with everything but letters and digits left out: "PRODUCTION" and "production" match.
     */
    fun normalize(value: String) = value.lowercase().filter { it.isLetterOrDigit() }

    /**
     * Removes the character from both ends only: trimChar("//a/b//", '/') gives "a/b".
     */
    fun trimChar(value: String, char: Char) = value.trim(char)
}

internal fun Boolean?.orFalse() = this ?: false

/**
 * Removes trailing copies only; null stays null.
 */
internal fun removeTrailing(value: String?, char: Char) = value?.trimEnd(char)

/**
 * "Authorize" -> "authorize": the name the merchant's API method has.
 */
internal fun String.formatAsMethodName() = replaceFirstChar { it.lowercase() }
