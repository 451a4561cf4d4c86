/*
 * Reads a fixed-width table of integers from the classpath into a latitude-row index and a packed
 * list of longitude and code pairs, then answers ground codes per location from it. A location
 * becomes a half-degree row and column number. The packed entries for that row are scanned for the
 * first stored longitude not below the column, and the digit stored with it becomes a
 * GroundConductivity code, with 0 read as 10.
 */
package com.landetia.ltg.common.calc.geoenv.gndcond;

import com.landetia.ltg.common.calc.util.MemoizedLazySupplier;
import com.landetia.ltg.common.dto.units.GeoCoordinate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.function.Function;
import java.util.function.Supplier;

import org.immutables.value.Value;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;

@Value.Immutable
public interface GroundConductivityMatrix extends Function<GeoCoordinate, GroundConductivity> {

    /**
     * Logger for the class.
     */
    Logger log = LoggerFactory.getLogger(GroundConductivityMatrix.class);

    String RESOURCE_NAME = "geo/conductivity/COND$D.DAT";

    Supplier<GroundConductivityMatrix> SUPPLIER_INSTANCE = MemoizedLazySupplier
            .of(() -> loadFromResource(RESOURCE_NAME));

    static GroundConductivityMatrix loadFromResource(String resource) {
        log.info("Loading ground conductivity from {}", resource);
        try (InputStream is = new ClassPathResource(resource).getInputStream()) {

            // The first 361 values fill lCode and every later one goes to map, so the file may
            // hold at most 361 + 4505 values.
            int[] lCode = new int[361];
            int[] map = new int[4505];

            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            final int duration = 8;
            int counter = 0;

            String line = null;
            while ((line = br.readLine()) != null) {
                // Up to nine fixed-width fields of 8 characters per line
                for (int start = 0; start < 72; start += duration) {
                    CharSequence sub;
                    try {
                        // A field that runs past the end of the line ends reading of that line;
                        // the fields already read are kept.
                        sub = line.subSequence(start, start + duration);
                    } catch (StringIndexOutOfBoundsException e) {
                        sub = null;
                        break;
                    }
                    int value = Integer.parseInt(sub.toString().trim());
                    if (counter < lCode.length) {
                        lCode[counter] = value;
                    } else {
                        map[counter - lCode.length] = value;
                    }

                    counter++;
                }
            }

            return ImmutableGroundConductivityMatrix.builder()
                    .lCode(lCode)
                    .map(map)
                    .build();

        } catch (IOException e) {
            throw new IllegalArgumentException("Error loading ground conductivity matrix: " + e);
        }
    }

    int[] getLCode();

    int[] getMap();

    @Override
    default GroundConductivity apply(GeoCoordinate location) {

        double xlat = location.getLatitude().getDegrees();
        // Latitude 45 gives 181 - 90 = 91; the clamp keeps the row in 1-360 so both lCode reads
        // below stay in bounds.
        double lat = 181.0d - 2.0d * xlat;
        if (lat < 1.0d) {
            lat = 1.0d;
        }
        if (lat > 360.0d) {
            lat = 360.0d;
        }

        // Longitude 10 becomes xlon -10 and column 381; an xlon of -180 would give 721, which the
        // range check resets to 1.
        double xlon = -1.0d * location.getLongitude().getDegrees();
        if (xlon > 180.0d) {
            xlon -= 360.0d;
        } else if (xlon < -180.0d) {
            xlon += 360.0d;
        }
        double lon = 361.0d - 2.0d * xlon;

        if (lon < 1.0d || lon > 720.0d) {
            lon = 1.0d;
        }

        int[] lCode = getLCode();
        int[] map = getMap();

        // lCode gives the range of map entries for the latitude row
        int l1 = lCode[(int) lat - 1];
        // lCode holds 1-based map positions, hence map[l - 1]; an empty run (l1 > l2) leaves m1
        // and m2 at 0 and yields code 10.
        int l2 = lCode[(int) lat] - 1;
        int mlon = 0, m1 = 0, m2 = 0;
        for (int l = l1; l <= l2; ++l) {
            // each entry packs two (longitude * 10 + code) values in its upper and lower four digits
            m1 = map[l - 1] / 10000;
            // For an entry 12345678, m1 is 1234 and m2 is 5678, so the lower longitude is 567 and
            // its code is 8.
            m2 = map[l - 1] - m1 * 10000;
            mlon = m2 / 10;
            if (mlon >= lon) {
                break;
            }
        }
        int ncd = m2 - mlon * 10; // last digit of the lower value

        // If the upper value's longitude also reaches the column, its code replaces the lower one.
        mlon = m1 / 10;
        if (mlon >= lon) 
            ncd = m1 - mlon * 10; // last digit of the upper value

        return GroundConductivity.of((ncd == 0) ? 10 : ncd);

    }

}
