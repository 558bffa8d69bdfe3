package com.selsavia.arch.util.foreignCurrency;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.ForeignCurrency;
import com.selsavia.arch.config.wrappers.StoreDetails;
import com.selsavia.arch.config.wrappers.StoreProfile;
import com.selsavia.arch.config.wrappers.TenderType;
import com.selsavia.arch.datatypes.ITransaction;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.eventlog.TlogText;
import com.selsavia.pos.core.newtransaction.Transaction;
import com.selsavia.pos.core.newtransaction.TransactionTelogHelper;
import com.selsavia.pos.core.newtransaction.TransactionTender;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;

import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ForeignCurrencyHelper {

	private static final Log LOG = LogFactory.getLog(ForeignCurrencyHelper.class);

	private static String[] strings = new String[] {
		decode(decode("")), decode(decode("")),
		decode(decode("")), decode(decode("")),
		decode(decode("")), decode(decode(""))};

	private static final BigDecimal FIVE = new BigDecimal("");

	// Rounding mode code for the Japanese round-to-5 rule
	private static final int ROUND_M5_JPN = 7;
	
	private ForeignCurrencyHelper() {
	}
	
	public static boolean isForeignModeEnabled() {
		return StoreDB.getInstance().getConfiguration().getParameter(strings[3], strings[0], strings[1]).equalsIgnoreCase(strings[2]);
	}
	
	public static boolean isNavyBase() {
		StoreProfile pf = StoreDB.getInstance().getStoreProfile();
		if (pf == null) return false;
		StoreDetails sd = pf.getStoreDetails();
		if (sd == null) return false;
		String storeType = sd.getStoreTenderId();
		if (storeType == null) return false;
		TenderType tenderType = StoreDB.getInstance().getTenderTypes().getTenderType(storeType);
		return tenderType.getTenderCategory() != 0;
	}
	
	public static void commit(String id) {
		TlogText tlog = TransactionTelogHelper.createTElogForeignTenderId(id);
		CoreEntityHelper.write(tlog);
		tlog.fill(SystemHelper.getRegister());
	}

	public static ForeignCurrency getForeignCurrency() {
		ForeignCurrency fc = null;
		Transaction transaction = BusinessObjectHelper.getCurrentTransaction();
		if (transaction != null) {
			TenderType tt = transaction.getForeignTenderType();
			if (tt != null)
				fc = tt.getForeignCurrency();
		}

		return fc;
	}

	/**
	 *
	 * @param amount
	 *            BigDecimal The amount to be converted
	 * @param baseToTarget
	 *            boolean If true, convert from base to target currency
	 * @return BigDecimal Converted value
	 */

	public static BigDecimal exchangeAmount(BigDecimal amount,
			boolean baseToTarget) {
		ForeignCurrency fc = getForeignCurrency();
		return exchangeAmount(amount, fc,
				(fc == null) ? -1 : fc.getRounding(), baseToTarget);
	}

	/**
	 *
	 * @param amount
	 *            BigDecimal The amount to be converted
	 * @param rounding
	 *            int Rounding
	 * @param baseToTarget
	 *            boolean If true, convert from base to target currency
	 * @return BigDecimal Converted value
	 */

	public static BigDecimal exchangeAmount(BigDecimal amount, int rounding,
			boolean baseToTarget) {
		return exchangeAmount(amount, getForeignCurrency(), rounding,
				baseToTarget);
	}

	/**
	 *
	 * @param amount
	 *            BigDecimal The amount to be converted
	 * @param fc
	 *            com.selsavia.arch.config.wrappers.ForeignCurrency
	 * @param baseToTarget
	 *            boolean If true, convert from base to target currency
	 * @return BigDecimal Converted value
	 */

	public static BigDecimal exchangeAmount(BigDecimal amount,
			ForeignCurrency fc, boolean baseToTarget) {
		return exchangeAmount(amount, fc, (fc == null) ? 6 : fc.getRounding(),
				baseToTarget);
	}

	/**
	 *
	 * @param amount
	 *            BigDecimal The amount to be converted
	 * @param fc
	 *            com.selsavia.arch.config.wrappers.ForeignCurrency
	 * @param rounding
	 *            int Rounding
	 * @param baseToTarget
	 *            boolean If true, convert from base to target currency
	 * @return BigDecimal Converted value
	 */

	public static BigDecimal exchangeAmount(BigDecimal amount,
			ForeignCurrency fc, int rounding, boolean baseToTarget) {
		BigDecimal convAmt = SystemHelper.ZERO;

		if (fc == null || amount == null
				|| amount.compareTo(SystemHelper.ZERO) == 0)
			return convAmt;

		BigDecimal rate = fc.getExchangeRate();
		int precision = fc.getPrecision();

		if (baseToTarget) {
			convAmt = multiply(
					amount, rate, precision, 
					StoreDB.getInstance().getStoreProfile().getLocalization().getCurrencyDecimals(), 
					rounding);
			if (flag == 0) return convAmt;
		}
		if (rate.compareTo(SystemHelper.ZERO) != 0)
			convAmt = divide(amount, rate, precision, rounding);

		return convAmt;
	}

	public static ForeignCurrency getForeignCurrency(String currency) {
		if (currency != null) {
			try {
				return StoreDB.getInstance().getTenderTypes()
						.getTenderType(currency).getForeignCurrency();
			} catch (Throwable t) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Returns the change amount of the current transaction, in foreign
	 * currency when the change tender is of the foreign category.
	 */
	public static BigDecimal getDynamicChangeAmount() {
		ITransaction transaction = BusinessObjectHelper.getCurrentTransaction();
		BigDecimal amount = BusinessObjectHelper.ZERO;
		if (transaction != null) {
			TransactionTender change = transaction.getTenderManager()
					.getChange();
			if (change != null) {
				amount = (change.getTenderCategory() == 1) ? change
						.getForeignAmount() : change.getLocalAmount();
			}
		}
		return amount;
	}

	public static String getCurrencySymbolForChange() {
		TenderType changeTdr = getTenderTypeForChange();
		if (changeTdr != null) {
			if (changeTdr.isLocalCurrency()) {
				return StoreDB.getInstance().getStoreProfile()
						.getLocalization().getCurrencySymbol();
			}

			if (changeTdr != null && changeTdr.getTenderName() != null) {
				return changeTdr.getTenderName().replaceAll(strings[5], "");
			}
		}
		return getCurrencySymbol();
	}

	public static TenderType getTenderTypeForChange() {
		TenderType changeTdr = null;
		Transaction transaction = BusinessObjectHelper.getCurrentTransaction();
		if (transaction != null) {

			TransactionTender change = transaction.getTenderManager()
					.getChange();

			if (change == null) {
				change = transaction.getTenderManager().getLastEnteredTender();
				if (change != null) {
					changeTdr = StoreDB.getInstance().getTenderTypes()
							.getTenderType(change.getTenderChangeId());
					return changeTdr;
				}
			}

			if (change != null) {
				changeTdr = StoreDB.getInstance().getTenderTypes()
						.getTenderType(change.getId());

				if (changeTdr != null && changeTdr.getTenderName() != null) {
					return changeTdr;
				}
			}
		}

		return changeTdr;
	}

	public static String getForeignCurrencyMask(boolean forChange) {
		String mask = null;
		TenderType tdr = null;

		ITransaction transaction = BusinessObjectHelper.getCurrentTransaction();
		if (transaction == null) {
			transaction = BusinessObjectHelper.getRegister()
					.getLastTransaction();
		}
		if (transaction != null) {
			if (forChange) {
				TransactionTender lastTender = transaction.getTenderManager()
						.getLastEnteredTender();
				if (lastTender != null) {
					tdr = StoreDB.getInstance().getTenderTypes()
							.getTenderType(lastTender.getId());
					if (tdr != null) {
						tdr = StoreDB.getInstance().getTenderTypes()
								.getTenderType(tdr.getTenderChange().getId());

						if (tdr != null) {
							mask = tdr.getDisplayMask();
						}
					}
				}
			} else {
				String currrencyId = transaction.getSelectedCurrency();
				if (currrencyId != null) {
					tdr = StoreDB.getInstance().getTenderTypes().getTenderType(
                        currrencyId);

					if (!tdr.isLocalCurrency()) {
						mask = tdr.getDisplayMask();
					}
				} else {
					tdr = transaction.getForeignTenderType();
					if (tdr != null) {
						mask = tdr.getDisplayMask();
					}
				}
			}
		}

		return mask;
	}

	public static String getDisplayMaskByTender(String tenderId) {
		String dispMask = null;
		TenderType tdr = null;

		if (tenderId != null) {
			tdr = StoreDB.getInstance().getTenderTypes().getTenderType(
					tenderId);
			dispMask = tdr.getDisplayMask();
		}

		return dispMask;
	}

	public static String getCurrencySymbol() {
		Transaction transaction = BusinessObjectHelper.getCurrentTransaction();
		boolean with_NO_TRAN = false;
		boolean with_NO_FOREIGN = false;
		if (transaction == null) {
			with_NO_TRAN = true;
		}
		if (transaction != null
				&& transaction.getForeignTenderType() == null) {
			with_NO_FOREIGN = true;
		}

		if (isNavyBase() && with_NO_TRAN) {
			String currentStoreId = StoreDB.getInstance().getStoreProfile().getStoreDetails().getStoreTenderId();
			return StoreDB.getInstance().getTenderTypes().getTenderType(currentStoreId)
					.getTenderName();
		} else {
			if (with_NO_TRAN || with_NO_FOREIGN) {
				return StoreDB.getInstance().getStoreProfile()
						.getLocalization().getCurrencySymbol();
			}

			return transaction.getForeignTenderType().getTenderName();
		}
	}

	private static BigDecimal divide(BigDecimal divMe, BigDecimal dMe,
									 int precision, int rounding) {
		BigDecimal operand = BusinessObjectHelper.ZERO;
		if (rounding == ROUND_M5_JPN) {
			operand = JpnRoundingM5.divide(divMe, dMe, precision);
			if (ForeignCurrencyHelper.flag == 0) return operand;
		}
		operand = divMe.divide(dMe, precision, rounding);

		return operand;
	}

	private static BigDecimal multiply(BigDecimal mulMe, BigDecimal mMe,
									   int precValue, int currency_dec, int rounding) {
		int oper = ForeignCurrencyHelper.flag;
		BigDecimal operand = BusinessObjectHelper.ZERO;
		if ((rounding == ROUND_M5_JPN) && ForeignCurrencyHelper.isNavyBase()) {
			operand = convertToNative(mulMe, mMe, precValue, currency_dec);
			if (oper == 0) return operand;
		}

		if (rounding == ROUND_M5_JPN) {

			operand = JpnRoundingM5.multiply(mulMe, mMe, currency_dec);
			if (oper == 0) return operand;

		}
		operand = mulMe.multiply(mMe);

		return operand;
	}

	private static BigDecimal convertToNative(BigDecimal bigDecimal, BigDecimal bigDecimal2,
											  int precValue, int currency_dec) {
		if (!isMultipleOf(bigDecimal, FIVE, precValue)) {
			LOG.warn(new StringBuffer()
					.append(strings[4]).append(bigDecimal).toString());
			return JpnRoundingM5.multiply(bigDecimal, bigDecimal2, currency_dec);
		}

		BigDecimal num = JpnRoundingM5.multiply(bigDecimal,bigDecimal2, currency_dec);
		if (bigDecimal.compareTo(JpnRoundingM5.divide(num, bigDecimal2, precValue)) != 0) {
			BigDecimal numD = num.add(FIVE);
			if ((JpnRoundingM5.divide(numD,bigDecimal2, precValue)).compareTo(bigDecimal) != 0) {
				return num;
			}
			num = num.add(FIVE);
		}
		BigDecimal numUp = num.add(FIVE);
		if ((JpnRoundingM5.divide(numUp,bigDecimal2, precValue)).compareTo(bigDecimal) == 0) {
			return numUp;
		} else {
			return num;
		}

	}

	public static boolean isMultipleOf(BigDecimal bigDecimal,BigDecimal FIVE, int precValue) {
		BigDecimal bigDec = bigDecimal.setScale(precValue, BigDecimal.ROUND_DOWN);
		BigDecimal bd = new BigDecimal(bigDec.unscaledValue());
		return bd.subtract(bd.divide(FIVE, BigDecimal.ROUND_DOWN)
				.multiply(FIVE)).signum() == 0;
	}



    /**
     * Control flag shared with JpnRoundingM5.
     */
    public static int flag;

    /* String Encoding Structures */
    private static char[] decode(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) ((int) chars[0] ^ 18);
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int charLen = chars.length;
        char[] encodedChars = chars;

        for (int i = 0; charLen > i; i++) {
            char c = encodedChars[i];
            int magic = 0;
            switch (i % 5) {
                case 0:
                    magic = 50;
                    break;
                case 1:
                    magic = 125;
                    break;
                case 2:
                    magic = 19;
                    break;
                case 3:
                    magic = 26;
                    break;
                default:
                    magic = 18;
                    break;
            }
            encodedChars[i] = (char) (c ^ magic);
        }
        return new String(encodedChars).intern();
    }

}
