package dalmelia.cexport.domain.company;

/**
 * 회사 멤버 위임 편집(입력/수정)을 섹션 단위로 잠그기 위한 분류.
 */
public enum EditSection {

    /**
     * Declaration order sets the order of stored lock names. Renaming a constant silently drops
     * existing locks on it.
     */
    SHIPPER("화주 관리"),
    ITEMS("아이템 관리"),
    LEDGER("매입/매출"),
    EXPORT("수출 프로세스"),
    TAX_REFUND("세금 환급"),
    PARTNERS("거래처 관리"),
    EXPENSE("지출관리"),
    SETTINGS("설정");

    private final String label;

    EditSection(String label) {
        this.label = label;
    }

    /** UI 표시용 한국어 라벨 */
    public String getLabel() {
        return label;
    }
}
