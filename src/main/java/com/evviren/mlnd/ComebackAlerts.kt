/*
 * Posts a local reminder asking the user to come back after about two days away. Each open saves a
 * timestamp, cancels any reminder on screen and replaces the single unique WorkManager job with a
 * fresh two-day delay. The worker calls notifyIfDue, which rechecks the saved open time and the
 * permission, picks a text variant from two string arrays, posts the notification and ends by
 * rescheduling, so the chain keeps going. All state lives in one private SharedPreferences file.
 */
package com.evviren.mlnd

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * Локальные уведомления «вернись в приложение».
 */
object ComebackAlerts {

    private const val PREFS = "chatlife"
    private const val WORK = "comeback"
    private const val KEY_OPEN = "comeback_open"
    private const val KEY_LAST = "comeback_last"
    private const val KEY_ASKED = "notify_asked"
    private const val CHANNEL = "comeback"
    /**
     * Used as the notification id, the PendingIntent request code and the permission request code.
     */
    private const val ID = 71

    /** Не шлём, если с последнего открытия не прошло столько. */
    private const val TWO_DAYS_MS = 2L * 24L * 60L * 60L * 1000L
    private val COLOR = 0xFFA855F7.toInt()

    /** Пользователь открыл приложение: запоминаем время, гасим напоминание. */
    fun onOpened(activity: Activity) {
        val prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // apply() writes in the background, so the timestamp is visible in memory at once but may
        // reach disk later.
        prefs.edit().putLong(KEY_OPEN, System.currentTimeMillis()).apply()

        val nm = NotificationManagerCompat.from(activity)
        nm.cancel(ID)

        // Пока пользователь пользуется — обратный отсчёт начинается заново.
        schedule(activity)
    }

    /** На 13+ просим разрешение на уведомления. */
    fun requestIfNeeded(activity: Activity) {
        val prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        askPermission(activity, prefs)
    }

    /** Взводит отложенную проверку: напомним, если дня два не было видно. */
    fun schedule(context: Context) {
        val req = OneTimeWorkRequest.Builder(ComebackWorker::class.java)
            .setInitialDelay(TWO_DAYS_MS, TimeUnit.MILLISECONDS)
            .addTag(WORK)
            .build()
        // REPLACE under one unique name keeps at most one pending check, and each call restarts
        // the full delay; a user who opens the app every day never gets the reminder.
        WorkManager.getInstance(context).enqueueUniqueWork(
            WORK, ExistingWorkPolicy.REPLACE, req
        )
    }

    fun notifyIfDue(context: Context) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val open = prefs.getLong(KEY_OPEN, 0L)
        // Пользователь заходил позже, чем два дня назад — напоминать рано.
        if (open > 0L && System.currentTimeMillis() - open < TWO_DAYS_MS - 30L * 60L * 1000L) {
            schedule(context)
            return
        }
        // Уведомление не дойдёт — просто взводим заново.
        if (!canNotify(context)) {
            schedule(context)
            return
        }

        ensureChannel(context)

        val titles = context.resources.getStringArray(R.array.comeback_titles)
        val bodies = context.resources.getStringArray(R.array.comeback_bodies)
        if (titles.isEmpty() || bodies.isEmpty()) {
            schedule(context)
            return
        }
        // Using the smaller size keeps the index valid for both arrays, e.g. 5 titles and 3 bodies
        // give variants 0 to 2 only.
        val count = minOf(titles.size, bodies.size)
        var variant = Random.nextInt(count)
        // Не повторяем прошлый вариант, когда выбор есть.
        val last = prefs.getInt(KEY_LAST, -1)
        // Example: count 3, last 2, random 2 gives (2+1)%3 = 0. This avoids only the variant just
        // shown, and with count 1 the variant is always 0.
        if (count > 1 && variant == last) variant = (variant + 1) % count
        prefs.edit().putInt(KEY_LAST, variant).apply()

        val intent = Intent(context, MainActivity::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // FLAG_IMMUTABLE is required for PendingIntents when targeting Android 12 and later.
        val pi = PendingIntent.getActivity(
            context, ID, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(context, CHANNEL)
            // Монохромный значок — иначе статус-бар рисует пустой квадрат.
            .setSmallIcon(R.drawable.ic_stat_notify)
            .setContentTitle(titles[variant])
            .setContentText(bodies[variant])
            .setStyle(NotificationCompat.BigTextStyle().bigText(bodies[variant]))
            .setContentIntent(pi)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setColor(COLOR)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)

        // Большой значок — иконка приложения, если её удалось загрузить.
        try {
            // decodeResource returns null when the resource isn't a decodable bitmap, and then no
            // large icon is set.
            BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
                ?.let { builder.setLargeIcon(it) }
        } catch (_: Exception) {
            // Не страшно: уведомление уйдёт и без большого значка.
        }

        try {
            NotificationManagerCompat.from(context).notify(ID, builder.build())
        } catch (_: SecurityException) {
            // Только что отозвали разрешение. Цепочку не рвём — попробуем позже.
        }

        // Взводим следующее.
        schedule(context)
    }

    private fun askPermission(activity: Activity, prefs: SharedPreferences) {
        // The POST_NOTIFICATIONS runtime permission exists only from Android 13 (TIRAMISU).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        if (canNotify(activity)) return
        // Спрашиваем только один раз.
        if (prefs.getBoolean(KEY_ASKED, false)) return
        // The flag is saved before the dialog appears, so whatever the user answers, this method
        // never asks again.
        prefs.edit().putBoolean(KEY_ASKED, true).apply()
        ActivityCompat.requestPermissions(
            activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), ID
        )
    }

    private fun canNotify(context: Context): Boolean {
        // Below Android 13 there is no runtime permission, so this returns true without checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        return ContextCompat.checkSelfPermission(
            context, Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun ensureChannel(context: Context) {
        // Channels exist from Android 8. Once created, the channel makes later calls return early,
        // so its name and importance here apply only to the first creation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = context.getSystemService(NotificationManager::class.java) ?: return
        if (nm.getNotificationChannel(CHANNEL) != null) return
        val ch = NotificationChannel(
            CHANNEL,
            context.getString(R.string.app_name),
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            enableVibration(true)
            setShowBadge(true)
        }
        nm.createNotificationChannel(ch)
    }
}
