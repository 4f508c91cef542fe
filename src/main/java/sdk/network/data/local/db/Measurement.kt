package sdk.network.data.local.db

import android.content.ContentValues

import androidx.annotation.Keep

import sdk.data.enums.MeasurementType

/**
 * Доменная модель, представляющая одно измерение.
 *
 * Содержит всю необходимую информацию для сохранения измерения в базе данных:
 * временную метку, тип измерения и сериализованные данные.
 */
@Keep
open class Measurement(
    /** Автоматически генерируемый идентификатор записи в БД. Nullable для вставки. */
    open val id: Long? = null,

    /** Временная метка создания измерения (в миллисекундах). */
    open val timestamp: Long,

    /** Тип измерения (например, мобильные данные, WiFi и т.д.). */
    open val type: MeasurementType,

    /** Сериализованные данные измерения. */
    open val data: String
) {
    /**
     * Проверяет, равен ли этот объект [Measurement] другому объекту.
     *
     * Сравниваются все поля, включая `id`, `timestamp`, `type` и `data`.
     *
     * @param other Объект для сравнения.
     * @return `true`, если объекты эквивалентны, `false` иначе.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Measurement) return false

        // The id is compared too, so a record built for insert with a null id never equals the
        // same record read back with its assigned id.
        if (id != other.id) return false
        if (timestamp != other.timestamp) return false
        if (type != other.type) return false
        if (data != other.data) return false

        return true
    }

    /**
     * Вычисляет хэш-код для экземпляра [Measurement].
     *
     * На основе всех полей данных класса.
     *
     * @return Хэш-код объекта.
     */
    override fun hashCode(): Int {
        // A null id hashes as 0. The fields match those in equals, so equal objects always get
        // equal hashes.
        var result = id?.hashCode() ?: 0
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + data.hashCode()
        return result
    }

    /**
     * Конвертирует поля [Measurement] в [ContentValues] для вставки или обновления В БД.
     *
     * Включает `timestamp`, `measurement_type` (имя `enum`) и `measurement_value`.
     *
     * @return [ContentValues] готовый к использованию с методами `SQLiteDatabase`.
     */
    fun toContentValues(): ContentValues = ContentValues().apply {
        // The id is never written here. Inserts leave the row id to the database, and updates
        // cannot change it.
        put("timestamp", timestamp)
        // The type is stored by enum name, not ordinal. Reordering MeasurementType constants keeps
        // the stored text the same, but renaming one changes it.
        put("measurement_type", type.name)
        put("measurement_value", data)
    }
    /**
     * Создает возвращает строковое представление экземпляра [Measurement].
     *
     * Включает все поля данных класса.
     *
     * @return Строка, представляющая данные измерения.
     */
    override fun toString(): String {
        return "Measurement(id=$id, timestamp=$timestamp, type=$type, data='$data')"
    }
}
