package dalmelia.cexport.domain.vehicle;

import java.util.regex.Pattern;

/** 차량번호 인식용 상수. */
public final class PlateNo {

    private PlateNo() {}

    /**
     * The region names are shared by PLATE_REGEX and REGION_PREFIX, so both always accept the same
     * regions.
     */
    private static final String REGION =
            "서울|부산|대구|인천|광주|대전|울산|세종|경기|강원|충북|충남|전북|전남|경북|경남|제주";

    /**
     * 차량번호 정규식. 앞의 지역명은 선택 사항 (예: "166누4013").
     * 앞뒤에 다른 숫자가 붙어 있으면 매칭하지 않는다.
     */
    public static final String PLATE_REGEX =
            "(?<![0-9])(?:(?:" + REGION + ")\\s?)?[0-9]{2,3}[가-힣][0-9]{4}(?![0-9])";

    /**
     * 번호판 앞에 숫자와 바로 붙어 있는 지역명을 찾는다.
     * 예: "서울166누4013" → "서울".
     */
    public static final Pattern REGION_PREFIX =
            Pattern.compile("^(" + REGION + ")(?=[0-9])");
}
