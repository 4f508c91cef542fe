package sdk.data.model.systemInfo

/**
 * Информация об экране и его параметрах рендеринга.
 *
 * @param widthPx      Ширина экрана в пикселях.
 * @param heightPx     Высота экрана в пикселях.
 * @param densityDpi   Плотность экрана в DPI (точек на дюйм).
 * @param scaledDensity Плотность, масштабированная для шрифтов.
 */
data class ScreenInfo(
    val widthPx: Int,
    val heightPx: Int,
    val densityDpi: Int,
    val scaledDensity: Float
)
