/*
 * Draws one scrollable screen from a SameuraPlusUiState. Until data exists, it shows a loading
 * card, or an error with a retry button. Once data is present, it shows the weighted average
 * storage rate with its judgment badge, three water-source cards, fetch metadata and two action
 * buttons. SameuraPlusScreen is the only public entry point, and each private composable gets only
 * the slice of data it draws. The single onRefresh callback is passed to every retry and refresh
 * button, so reloading stays with the caller. Numbers and times become text through the private
 * extension functions at the end, which use fixed locales.
 */
package jp.ac.valrivex.ema.sameuraplus.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jp.ac.valrivex.ema.sameuraplus.data.SameuraPlusData
import jp.ac.valrivex.ema.sameuraplus.data.WaterSourceData

/**
 * Stateless: it reads uiState on each recomposition and reports taps only through onRefresh. The
 * layout is chosen by whether data is null, not by isLoading, so a refresh that already has data
 * keeps showing it with a banner instead of returning to the loading card.
 */
@Composable
fun SameuraPlusScreen(
    uiState: SameuraPlusUiState,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // CompositionLocals can only be read in composable scope, so the handler is taken here and
    // captured by the web button's onClick lambda.
    val uriHandler = LocalUriHandler.current
    // Copying to a local val lets Kotlin smart-cast it to non-null in the else branch, so
    // data.sameura and the others need no null checks.
    val data = uiState.data

    // The gradient fills the whole screen, including the area behind the system bars, because the
    // inset padding is applied only to the inner Column.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        SameuraDesignColors.screenTop,
                        SameuraDesignColors.screenBottom,
                    ),
                ),
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // Modifier order matters here: the bar insets are applied before verticalScroll, so they
        // stay outside the scrolling viewport. The padding added after verticalScroll sits inside
        // the scrolled content and moves with it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 16.dp),
        ) {
            AppHeader()
            Spacer(Modifier.height(16.dp))

            when {
                // With no data, LoadingCard alone decides between a spinner and an error with
                // retry, based on errorMessage; isLoading is not consulted in this branch.
                data == null -> {
                    LoadingCard(
                        errorMessage = uiState.errorMessage,
                        onRefresh = onRefresh,
                    )
                    Spacer(Modifier.height(24.dp))
                    ProviderFooter()
                    Spacer(Modifier.height(24.dp))
                }

                else -> {
                    // This shows progress above data that is already on screen, so the old values
                    // stay visible during a refresh.
                    if (uiState.isLoading) {
                        LoadingStatusBanner()
                        Spacer(Modifier.height(12.dp))
                    }

                    // Either the state's flag or a fresh check against the current clock raises
                    // the warning. The clock is read only during composition, so the banner can
                    // appear only when something causes a recomposition.
                    if (uiState.isStale || data.isStale(System.currentTimeMillis())) {
                        WarningBanner("このデータは24時間以上前に取得されたものです。更新してください。")
                        Spacer(Modifier.height(14.dp))
                    }

                    MainIndicatorCard(data)

                    // A non-blank error here is shown under the main card without hiding the data
                    // that is still present.
                    if (!uiState.errorMessage.isNullOrBlank()) {
                        Spacer(Modifier.height(14.dp))
                        WarningBanner(uiState.errorMessage)
                    }

                    Spacer(Modifier.height(18.dp))
                    // The three sources are always drawn in this fixed order, each through the
                    // same card layout.
                    WaterSourceCard(data.sameura)
                    Spacer(Modifier.height(14.dp))
                    WaterSourceCard(data.kagawaDams)
                    Spacer(Modifier.height(14.dp))
                    WaterSourceCard(data.ponds)

                    Spacer(Modifier.height(16.dp))
                    MetadataCard(data)

                    Spacer(Modifier.height(18.dp))
                    // The button opens data.webUrl through the platform URI handler; the screen
                    // itself does no navigation.
                    Button(
                        onClick = { uriHandler.openUri(data.webUrl) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(52.dp),
                        shape = RoundedCornerShape(26.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = SameuraDesignColors.primaryButton,
                            contentColor = Color.White,
                        ),
                    ) {
                        Text("▶ WebサイトでSameura+ v1.06を表示")
                    }

                    Spacer(Modifier.height(12.dp))
                    OutlinedButton(
                        onClick = onRefresh,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(52.dp),
                        shape = RoundedCornerShape(26.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = SameuraDesignColors.primaryButton,
                        ),
                        border = BorderStroke(1.5.dp, SameuraDesignColors.primaryButton),
                    ) {
                        Text("↻ 更新")
                    }

                    Spacer(Modifier.height(18.dp))
                    ProviderFooter()
                    Spacer(Modifier.height(24.dp))
                }
            }
        }
    }
}

/**
 * A fixed two-line title with no inputs. It is drawn in both branches above, so the header stays
 * in place between loading and loaded states.
 */
@Composable
private fun AppHeader() {
    Column {
        Text(
            text = "香川県水資源指数",
            color = SameuraDesignColors.accent,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(3.dp))
        Text(
            text = "早明浦プラス",
            color = SameuraDesignColors.headerText,
            style = MaterialTheme.typography.headlineLarge,
            fontWeight = FontWeight.ExtraBold,
        )
    }
}

/**
 * A compact in-line progress row, used only while data is already shown and a reload is in
 * progress.
 */
@Composable
private fun LoadingStatusBanner() {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = SameuraDesignColors.loadingBackground,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                strokeWidth = 2.dp,
                color = SameuraDesignColors.primaryButton,
            )
            Spacer(Modifier.width(12.dp))
            Text(
                text = "📡 最新データを取得中...",
                color = SameuraDesignColors.bodyText,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * A blank message counts as no error, so the spinner is shown. Otherwise the error text is shown
 * with a retry button that calls onRefresh.
 */
@Composable
private fun LoadingCard(errorMessage: String?, onRefresh: () -> Unit) {
    // The border uses the same rounded shape as the Surface, so the outline follows the clipped
    // corners.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, SameuraDesignColors.cardBorder, RoundedCornerShape(28.dp)),
        shape = RoundedCornerShape(28.dp),
        color = SameuraDesignColors.cardBackground,
        tonalElevation = 0.dp,
        shadowElevation = 5.dp,
    ) {
        Column(
            modifier = Modifier.padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            if (errorMessage.isNullOrBlank()) {
                CircularProgressIndicator(color = SameuraDesignColors.primaryButton)
                Spacer(Modifier.height(16.dp))
                Text(
                    text = "データを読み込んでいます。",
                    color = SameuraDesignColors.bodyText,
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Center,
                )
            } else {
                WarningBanner(errorMessage)
                Spacer(Modifier.height(16.dp))
                OutlinedButton(
                    onClick = onRefresh,
                    shape = RoundedCornerShape(24.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = SameuraDesignColors.primaryButton,
                    ),
                    border = BorderStroke(1.5.dp, SameuraDesignColors.primaryButton),
                ) {
                    Text("再試行")
                }
            }
        }
    }
}

@Composable
private fun MainIndicatorCard(data: SameuraPlusData) {
    // The badge colors come from judgmentClass, while the badge text comes from data.judgment, so
    // the two fields are read independently.
    val judgmentColors = judgmentColorSpec(data.judgmentClass)
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, Color(0xFFCAEAF8), RoundedCornerShape(30.dp)),
        shape = RoundedCornerShape(30.dp),
        color = SameuraDesignColors.heroBackground,
        tonalElevation = 0.dp,
        shadowElevation = 7.dp,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 22.dp, vertical = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "現在の加重平均貯水率",
                color = SameuraDesignColors.headerText,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(8.dp))
            // The headline value has one decimal and no percent sign, for example 72.456 becomes
            // "72.5".
            Text(
                text = data.sameuraPlus.formatOneDecimal(),
                color = SameuraDesignColors.headerText,
                style = MaterialTheme.typography.displayLarge,
                fontWeight = FontWeight.ExtraBold,
            )
            Spacer(Modifier.height(12.dp))
            // The 999.dp radius is larger than half the badge height, which gives a pill shape.
            // The clip comes before background, so the fill follows that shape.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(999.dp))
                    .background(judgmentColors.background)
                    .padding(horizontal = 24.dp, vertical = 9.dp),
            ) {
                Text(
                    text = data.judgment,
                    color = judgmentColors.content,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.ExtraBold,
                )
            }
            Spacer(Modifier.height(18.dp))
            Text(
                text = data.description,
                color = SameuraDesignColors.bodyText,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * One card per water source. It shows the name and current rate, then weight, normal storage rate
 * and ratio to normal, then the source's as-of time.
 */
@Composable
private fun WaterSourceCard(data: WaterSourceData) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, SameuraDesignColors.cardBorder, RoundedCornerShape(24.dp)),
        shape = RoundedCornerShape(24.dp),
        color = SameuraDesignColors.cardBackground,
        tonalElevation = 0.dp,
        shadowElevation = 4.dp,
    ) {
        Column(modifier = Modifier.padding(18.dp)) {
            // For example, current 45.0 gives the name followed by "45.0%".
            Text(
                text = "${data.name} ${data.current.formatOneDecimal()}%",
                color = SameuraDesignColors.headerText,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.ExtraBold,
            )
            Spacer(Modifier.height(14.dp))
            // Each MetricBlock takes weight(1f), so the three share the row width equally after
            // the 8.dp gaps.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                MetricBlock(
                    modifier = Modifier.weight(1f),
                    label = "重み",
                    value = data.weight.formatWeight(),
                )
                MetricBlock(
                    modifier = Modifier.weight(1f),
                    label = "平年貯水率",
                    value = "${data.normal.formatOneDecimal()}%",
                )
                MetricBlock(
                    modifier = Modifier.weight(1f),
                    label = "平年比",
                    value = "${data.normalRatio.formatOneDecimal()}%",
                )
            }
            Spacer(Modifier.height(12.dp))
            // asOf is shown as the string it arrives as, with no reformatting.
            Text(
                text = "基準日時 ${data.asOf}",
                color = SameuraDesignColors.secondaryText,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

@Composable
private fun MetricBlock(modifier: Modifier, label: String, value: String) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(14.dp),
        color = SameuraDesignColors.metricBackground,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = label,
                color = SameuraDesignColors.secondaryText,
                style = MaterialTheme.typography.bodySmall,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = value,
                color = SameuraDesignColors.bodyText,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * The API update time is shown verbatim as a string, while the device fetch time is formatted
 * locally from epoch milliseconds, so the two lines can differ in format.
 */
@Composable
private fun MetadataCard(data: SameuraPlusData) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, SameuraDesignColors.cardBorder, RoundedCornerShape(22.dp)),
        shape = RoundedCornerShape(22.dp),
        color = SameuraDesignColors.metaBackground,
        tonalElevation = 0.dp,
        shadowElevation = 2.dp,
    ) {
        Column(modifier = Modifier.padding(18.dp)) {
            MetadataLine("API更新日時", data.updatedAt)
            Spacer(Modifier.height(9.dp))
            MetadataLine("端末取得日時", data.fetchedAtEpochMillis.formatFetchedAt())
            Spacer(Modifier.height(9.dp))
            MetadataLine("出典", data.sourceName)
        }
    }
}

/**
 * Label and value are joined with a single space on one line; an empty value leaves only the label
 * and trailing space.
 */
@Composable
private fun MetadataLine(label: String, value: String) {
    Text(
        text = "$label $value",
        color = SameuraDesignColors.bodyText,
        style = MaterialTheme.typography.bodyLarge,
        fontWeight = FontWeight.Medium,
    )
}

/**
 * The same banner serves stale-data notices, refresh errors and the error shown in LoadingCard.
 */
@Composable
private fun WarningBanner(text: String) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = SameuraDesignColors.warningBackground,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 15.dp, vertical = 13.dp),
            color = SameuraDesignColors.warningContent,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * The footer text spans the full width and is centered, and it appears in both the loading and
 * loaded layouts.
 */
@Composable
private fun ProviderFooter() {
    Text(
        text = "提供：サンプル研究グループ",
        modifier = Modifier.fillMaxWidth(),
        color = SameuraDesignColors.headerText,
        style = MaterialTheme.typography.bodyLarge,
        fontWeight = FontWeight.SemiBold,
        textAlign = TextAlign.Center,
    )
}

/**
 * Locale.US keeps the decimal separator a period whatever the device locale is. Java's formatter
 * rounds half-up, so 12.25 gives "12.3".
 */
private fun Double.formatOneDecimal(): String = String.format(Locale.US, "%.1f", this)

/**
 * This uses the same fixed locale and rounding as formatOneDecimal, but with two decimals.
 */
private fun Double.formatWeight(): String = String.format(Locale.US, "%.2f", this)

/**
 * A new SimpleDateFormat is built on each call, because instances are not thread-safe.
 */
private fun Long.formatFetchedAt(): String {
    // The pattern uses 24-hour time and numeric fields, so Locale.JAPAN barely affects the output.
    // The formatter uses the device's default time zone, so the same millis can show different
    // clock times on different devices.
    val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN)
    return formatter.format(Date(this))
}
