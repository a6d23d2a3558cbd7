/*
 * Renders a home-screen Glance widget that shows one loaded SameuraPlusData snapshot, laid out to
 * fit the widget's size. provideGlance loads the data once from SameuraPlusDataStore, using null
 * if the load fails, and hands it to WidgetContent. WidgetContent reads LocalSize to choose
 * between CompactContent and a column made of the header, main value and detail sections. When
 * data is null, that column shows the no-data section instead. The four companion sizes feed
 * SizeMode.Responsive, and small private helpers build text styles, turn ARGB longs into colors
 * and format numbers and timestamps.
 */
package jp.ac.valrivex.ema.sameuraplus.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.LocalSize
import androidx.glance.action.actionParametersOf
import androidx.glance.action.actionStartActivity
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.components.Scaffold
import androidx.glance.appwidget.provideContent
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import java.util.Locale
import java.util.concurrent.CancellationException
import jp.ac.valrivex.ema.sameuraplus.MainActivity
import jp.ac.valrivex.ema.sameuraplus.data.SameuraPlusData
import jp.ac.valrivex.ema.sameuraplus.data.SameuraPlusDataStore
import jp.ac.valrivex.ema.sameuraplus.data.sameuraPlusPreferences
import jp.ac.valrivex.ema.sameuraplus.ui.SameuraDesignColors
import jp.ac.valrivex.ema.sameuraplus.ui.judgmentColorSpec
import jp.ac.valrivex.ema.sameuraplus.ui.theme.WaterTextSecondary

class SameuraPlusWidget : GlanceAppWidget() {
    /**
     * Responsive mode makes Glance compose the content once for each listed size and choose the
     * best fit on the launcher, so LocalSize inside WidgetContent reports one of these four sizes
     * rather than the exact widget bounds.
     */
    override val sizeMode: SizeMode = SizeMode.Responsive(
        setOf(COMPACT_SIZE, STANDARD_SIZE, WIDE_SIZE, TALL_SIZE)
    )

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val appContext = context.applicationContext
        val store = SameuraPlusDataStore(appContext.sameuraPlusPreferences)
        // A failed load shows the no-data layout instead of crashing the widget.
        val data = try {
            store.load()
        } catch (cancellationException: CancellationException) {
            throw cancellationException
        } catch (_: Exception) {
            null
        }
        // The data is read once, before composition, and the composed content never reloads it, so
        // a change in the store shows only when provideGlance runs again.
        provideContent {
            WidgetContent(data)
        }
    }

    @Composable
    private fun WidgetContent(data: SameuraPlusData?) {
        val size = LocalSize.current
        val isCompact = size.height < 100.dp
        val isTall = size.height >= 240.dp
        val isWide = size.width >= 240.dp
        // Traced for the four sizes: 110x40 is compact; 140x130 is neither tall nor wide, so no
        // sources; 280x130 is wide with a height of at least 110, so it shows sources without the
        // tall extras; 140x280 is tall, so it shows sources plus the description and credit.
        val showSources = isTall || (isWide && size.height >= 110.dp)

        Scaffold(
            modifier = GlanceModifier
                .fillMaxSize()
                .clickable(actionStartActivity<MainActivity>(actionParametersOf())),
            backgroundColor = colorProvider(0xFFF3FAFF),
            horizontalPadding = if (isCompact) 6.dp else 14.dp
        ) {
            // The compact case uses its own centred layout rather than the section composables,
            // because the header, value and judgment must fit in very little height.
            if (isCompact) {
                CompactContent(data)
            } else {
                Column(
                    modifier = GlanceModifier
                        .fillMaxSize()
                        .padding(vertical = 10.dp)
                ) {
                    HeaderSection(isCompact = false)
                    if (data == null) {
                        NoDataSection(isCompact = false)
                    } else {
                        MainValueSection(data, isCompact = false)
                        DetailSection(data, showSources = showSources, isTall = isTall)
                    }
                }
            }
        }
    }

    @Composable
    private fun CompactContent(data: SameuraPlusData?) {
        Column(
            modifier = GlanceModifier
                .fillMaxSize()
                .padding(horizontal = 2.dp, vertical = 1.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "早明浦プラス",
                style = TextStyle(ColorProvider(SameuraDesignColors.headerText), fontSize = 9.sp, fontWeight = FontWeight.Bold),
                maxLines = 1
            )
            Spacer(modifier = GlanceModifier.height(1.dp))
            if (data == null) {
                Text(
                    text = "データ取得待ち",
                    style = TextStyle(ColorProvider(SameuraDesignColors.bodyText), fontSize = 11.sp, fontWeight = FontWeight.Bold),
                    maxLines = 1
                )
            } else {
                // The value and judgment share one row, and the judgment takes its color from
                // judgmentTextStyle.
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = formatOneDecimal(data.sameuraPlus),
                        style = TextStyle(ColorProvider(SameuraDesignColors.headerText), fontSize = 20.sp, fontWeight = FontWeight.Bold),
                        maxLines = 1
                    )
                    Spacer(modifier = GlanceModifier.width(6.dp))
                    Text(
                        text = data.judgment,
                        style = judgmentTextStyle(data.judgmentClass, isCompact = true),
                        maxLines = 1
                    )
                }
            }
        }
    }

    @Composable
    private fun HeaderSection(isCompact: Boolean) {
        Text(
            text = "早明浦プラス",
            style = TextStyle(
                color = ColorProvider(SameuraDesignColors.headerText),
                fontSize = if (isCompact) 9.sp else 14.sp,
                fontWeight = FontWeight.Bold
            )
        )
    }

    @Composable
    private fun MainValueSection(data: SameuraPlusData, isCompact: Boolean) {
        Column {
            Spacer(modifier = GlanceModifier.height(if (isCompact) 1.dp else 5.dp))
            Row {
                Text(
                    text = formatOneDecimal(data.sameuraPlus),
                    style = TextStyle(
                        color = ColorProvider(SameuraDesignColors.headerText),
                        fontSize = if (isCompact) 18.sp else 30.sp,
                        fontWeight = FontWeight.Bold
                    )
                )
                Spacer(modifier = GlanceModifier.width(if (isCompact) 7.dp else 10.dp))
                Text(
                    text = data.judgment,
                    style = judgmentTextStyle(data.judgmentClass, isCompact = isCompact)
                )
            }
            if (!isCompact) {
                Spacer(modifier = GlanceModifier.height(3.dp))
                // isStale is given the wall-clock time at composition; when it returns true, a
                // fixed stale label replaces the update time that shortUpdatedAt would otherwise
                // format.
                Text(
                    text = if (data.isStale(System.currentTimeMillis())) "24時間以上前" else "更新 ${shortUpdatedAt(data.updatedAt)}",
                    style = secondaryStyle()
                )
            }
        }
    }

    @Composable
    private fun DetailSection(data: SameuraPlusData, showSources: Boolean, isTall: Boolean) {
        Column {
            Spacer(modifier = GlanceModifier.height(6.dp))
            // normalRatio is shown with one decimal and, unlike the source lines, without a
            // percent sign.
            Text(
                text = "平年比 ${formatOneDecimal(data.normalRatio)}",
                style = TextStyle(ColorProvider(SameuraDesignColors.bodyText), fontSize = 11.sp, fontWeight = FontWeight.Bold)
            )
            // Sources appear only when WidgetContent decides there is room, which is the wide or
            // tall size.
            if (showSources) {
                Spacer(modifier = GlanceModifier.height(7.dp))
                SourceList(data)
            }
            // The description and the credit line are added only in the tall layout, where there
            // is vertical room for wrapped text.
            if (isTall) {
                Spacer(modifier = GlanceModifier.height(8.dp))
                Text(
                    text = data.description,
                    style = TextStyle(ColorProvider(WaterTextSecondary), fontSize = 10.sp)
                )
                Spacer(modifier = GlanceModifier.height(6.dp))
                Text(
                    text = "提供：サンプル研究所",
                    style = TextStyle(ColorProvider(SameuraDesignColors.headerText), fontSize = 9.sp, fontWeight = FontWeight.Bold)
                )
            }
        }
    }

    /**
     * Lists the current values of the three sources in a fixed order, each drawn by SourceLine
     * with 4dp gaps between them.
     */
    @Composable
    private fun SourceList(data: SameuraPlusData) {
        Column {
            SourceLine("早明浦ダム", data.sameura.current)
            Spacer(modifier = GlanceModifier.height(4.dp))
            SourceLine("県内15ダム", data.kagawaDams.current)
            Spacer(modifier = GlanceModifier.height(4.dp))
            SourceLine("県内ため池", data.ponds.current)
        }
    }

    @Composable
    private fun SourceLine(name: String, value: Double) {
        Row {
            Text(
                text = name,
                style = TextStyle(ColorProvider(SameuraDesignColors.bodyText), fontSize = 10.sp, fontWeight = FontWeight.Bold)
            )
            Spacer(modifier = GlanceModifier.width(7.dp))
            // A percent sign follows the one-decimal value, so 72.36 becomes "72.4%".
            Text(
                text = "${formatOneDecimal(value)}%",
                style = TextStyle(ColorProvider(SameuraDesignColors.headerText), fontSize = 11.sp, fontWeight = FontWeight.Bold)
            )
        }
    }

    @Composable
    private fun NoDataSection(isCompact: Boolean) {
        Column {
            Spacer(modifier = GlanceModifier.height(4.dp))
            Text(
                text = "データ取得待ち",
                style = TextStyle(
                    color = ColorProvider(SameuraDesignColors.bodyText),
                    fontSize = if (isCompact) 13.sp else 18.sp,
                    fontWeight = FontWeight.Bold
                )
            )
            Spacer(modifier = GlanceModifier.height(2.dp))
            Text(text = "タップして開く", style = secondaryStyle())
        }
    }

    private fun judgmentTextStyle(
        judgmentClass: String,
        isCompact: Boolean
    ): TextStyle {
        // The judgment spec's background color is used as the text color here, so the label
        // matches the judgment's color scheme without drawing a filled badge.
        val color = judgmentColorSpec(judgmentClass).backgroundArgb
        return TextStyle(
            color = colorProvider(color),
            fontSize = if (isCompact) 11.sp else 15.sp,
            fontWeight = FontWeight.Bold
        )
    }

    private fun secondaryStyle(): TextStyle {
        return TextStyle(ColorProvider(WaterTextSecondary), fontSize = 9.sp)
    }

    private fun colorProvider(argb: Long): ColorProvider {
        // An ARGB literal with alpha set, such as the background color, is out of Int range as a
        // Long; toInt keeps the low 32 bits, which are exactly the ARGB bits that Color(Int)
        // expects.
        return ColorProvider(Color(argb.toInt()))
    }

    private fun formatOneDecimal(value: Double): String {
        // Locale.US fixes the decimal separator as a period on every device locale, so 85.26 shows
        // as "85.3" and never as "85,3".
        return String.format(Locale.US, "%.1f", value)
    }

    /**
     * This expects text shaped like "YYYY-MM-DDThh:mm…". Characters 5 to 15 give "MM-DDThh:mm",
     * which is shown as "MM/DD hh:mm".
     */
    private fun shortUpdatedAt(value: String): String {
        // The length check keeps substring(5, 16) within bounds; text shorter than 16 characters
        // is shown unchanged.
        return if (value.length >= 16) {
            value.substring(5, 16).replace("-", "/").replace("T", " ")
        } else {
            value
        }
    }

    /**
     * Sizes are width by height in dp, and they are the only sizes the responsive layout composes
     * for, which is why the thresholds in WidgetContent separate them cleanly.
     */
    companion object {
        private val COMPACT_SIZE = DpSize(110.dp, 40.dp)
        private val STANDARD_SIZE = DpSize(140.dp, 130.dp)
        private val WIDE_SIZE = DpSize(280.dp, 130.dp)
        private val TALL_SIZE = DpSize(140.dp, 280.dp)
    }
}
