package acme;

import com.zenrano.xcommon.IConstantsConfPropertiesDefaults;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Each value is the number of tokens that cost 1e-05 at a 1:8 input:output mix, so a larger value
 * means a cheaper model.
 */
public class BedrockPricing implements IConstantsConfPropertiesDefaults {

    // Price registry keyed by Bedrock model id.
    //
    //   blendedCost(inputPerToken, outputPerToken)
    //   — weights 1 input token against 8 output tokens.
    private static final Map prices = new HashMap();
    /**
     * These are the cross-region prefixes that findPrice strips; an id with any other prefix
     * before its first dot is not matched.
     */
    private static final Set regions = new HashSet(Arrays.asList(new String[]{
        "us",
        "eu",
        "apac"
    }));

    static {
        // ordered from cheapest to most expensive model
        prices.put("amazon.nova-micro-v1:0", blendedCost(3.4999999999999996e-08, 1.3999999999999998e-07));
        prices.put("meta.llama3-2-3b-instruct-v1:0", blendedCost(2.0000000000000002e-07, 2.0000000000000002e-07));
        prices.put("amazon.nova-lite-v1:0", blendedCost(6.000000000000001e-08, 2.4000000000000003e-07));
        prices.put("mistral.mistral-7b-instruct-v0:2", blendedCost(2.0000000000000002e-07, 2.6e-07));
        prices.put("amazon.nova-pro-v1:0", blendedCost(8.000000000000001e-07, 3.2000000000000003e-06));
        // For example, (1e-06 + 8 × 5e-06) / 9 ≈ 4.56e-06 per token, which is stored as 1e-05 /
        // 4.56e-06 ≈ 2.19 tokens.
        prices.put("anthropic.claude-haiku-4-5-20251001-v1:0", blendedCost(1e-06, 5e-06));
        prices.put("deepseek.r1-v1:0", blendedCost(1.35e-06, 5.4e-06));
        prices.put("mistral.mistral-large-2402-v1:0", blendedCost(3e-06, 8.999999999999999e-06));
        prices.put("anthropic.claude-3-7-sonnet-20250219-v1:0", blendedCost(3e-06, 1.4999999999999999e-05));
        prices.put("anthropic.claude-opus-5", blendedCost(5e-06, 2.5e-05));
    }
    public static double averagePrice = 0.0d;

    /**
     * Returns tokens per 1e-05 of spend, not a price; if both inputs are zero the result is
     * infinite.
     */
    private static double blendedCost(double inputPrice, double outputPrice) {
        // 1 input token per 8 output tokens
        double avg1token = ((1d * inputPrice) + (8d * outputPrice)) / 9d;
        return 1e-05 / avg1token;
    }

    // Inverse of the mean weighted token price over all registered models
    private static double averageCost() {
        double sum1token = 0.0d;
        Collection entries = prices.values();
        for (Iterator it = entries.iterator(); it.hasNext();) {
            Double price = (Double) it.next();
            sum1token += 1e-05 / price;
        }
        // Averages the per-token prices, not the stored ratios, and converts the mean back to the
        // tokens-per-1e-05 scale; an empty registry would give NaN.
        return 1e-05 / (sum1token / (double) entries.size());
    }

    static {
        // Static initialisers run in source order, so this must stay after the block that fills
        // prices and after the averagePrice initializer; placed earlier, it would average an empty
        // map or be reset to 0.0.
        averagePrice = averageCost();
    }

    // Rough token count: one per word or punctuation mark, one per 3 characters otherwise.
    public static int estimateTokens(String text) {
        int tokens = 0;
        // A null text throws here; leading whitespace yields an empty first part that adds 0
        // tokens.
        String[] parts = text.split("\\s+");
        // For example, "Hello, world !" gives 2 for "Hello," (6 chars / 3), 1 for "world" and 1
        // for "!", which is 4.
        for (String part : parts) {
            if (part.matches("[a-zA-Z0-9]+")) {
                tokens += 1;
            } else if (part.matches("[.,!?;:]")) {  // Punctuation like . , ; etc.
                tokens += 1;
            } else {
                // Split into chunks of 3 for other characters
                tokens += (int) Math.ceil((double) part.length() / 3.0);
            }
        }
        return tokens;
    }

    public static double tokensToCost(int tokens) {
        // Dividing by tokens-per-1e-05 gives cost in units of 1e-05; for example, 1000 tokens at
        // 2.19 is about 456.
        return tokens / getCurrentPrice();
    }

    public static double toCredits(int tokens) {
        return tokensToCost(tokens);
    }

    public static double clampedCost(int tokens) {
        return Math.min(8192, tokens * getCurrentPrice());
    }

    public static double getCurrentPrice() {
        // An unset or unregistered model falls back to averagePrice.
        Double price = findPrice(AppContext.serverConfig.getAiModelBedrock());
        return price != null ? price.doubleValue() : averagePrice; // average model cost
    }

    private static Double findPrice(String model) {
        if (model == null) {
            return null;
        }
        // Try the full model id first
        Double price = (Double) prices.get(model);
        if (price != null) {
            return price;
        }
        // Try after extracting region prefix (in case bedrock model param comes with full ID)
        int dot = model.indexOf('.');
        if (dot > 0 && regions.contains(model.substring(0, dot))) {
            return (Double) prices.get(model.substring(dot + 1));
        }
        // Model not found - return null so caller can apply their own default
        return null;
    }
}
