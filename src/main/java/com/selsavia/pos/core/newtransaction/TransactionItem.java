package com.selsavia.pos.core.newtransaction;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.datatypes.IOrderSummary;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.datatypes.ITax;
import com.selsavia.arch.datatypes.ITransactionItem;
import com.selsavia.arch.datatypes.views.IItemView;
import com.selsavia.arch.exception.unrecoverable.TransactionException;
import com.selsavia.arch.product.AutoCondimentDisplay;
import com.selsavia.arch.product.ColorDB;
import com.selsavia.arch.product.Component;
import com.selsavia.arch.product.CustomParameters;
import com.selsavia.arch.product.PriceList;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.product.ProductRepository;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.view.ItemView;
import com.selsavia.arch.view.ViewConverter;
import com.selsavia.pos.core.ItemComparator;
import com.selsavia.pos.core.accounting.TaxAccounting;
import com.selsavia.pos.presentation.view.shared.OrderDisplayGroups;

import java.math.BigDecimal;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Representa um item da transação. Pode ser um item simples de um produto ou
 * desmembramento de um Item do menu. <br>
 * Também pode ter uma relação de itens o qual ele possui.
 */
public final class TransactionItem implements ITransactionItem {

	private final String productCode;
	private final int sequence;

	private final int dayOfWeek; /* Horarios para venda */
	private final int timeOfDay; /* Horarios para venda */
	private int saleType; /* Tipo de venda (Eat in, take out, breakfast, etc..) */
	private boolean costInclusive; /* indica se o item pode ser obtido "de graça" */

	private Component component; /* Referência para o item do menu, pode ser nulo */
	private int componentType; /* Tipo do componente */
	private final List items; /* Itens filhos que podem compor este item */
	private boolean beingGrilled; /* Indica se este item (ou seus filhos) estao sendo grelhados */
	private int nextChildSequence;
	private int orderTakingIndex; /* Indice da ordem de venda, independente do sequence do item */
	private int dayPart; /* Período do dia */

	private int soldQuantity;
	private int voidQuantities[]; /* Quantidade cancelada por motivo de (0..4) */
	private int promoQuantities[];/* Quantidade que foi dada como promoção, por tipo (0 .. 4) */
	private int soldByType[]; /* quantidade de itens vendidos, por tipo de venda (Manual, Promo, etc.. */
	private int splitQuantity; /* Quantidade separada */
	private int grilledQuantity;

	private int specialModifiers; /* modificadores especiais do item */
	private int defaultQuantity;
	private int maxQuantity;
	private int minQuantity;

	private boolean modifiedAfterTotal; /* Indica se houve alteracoes depois de apertar no total */

	private ITax productTax;
	private BigDecimal productPrice; /* preco do item ANTES do desconto */
	private BigDecimal unitDiscount; /* valor do desconto unitário */
	private BigDecimal totalDiscount; /* valor do desconto total, se não houver desconto é igual a zero */
	private BigDecimal foreignProductPrice; /* preco do item em moeda estrangeira */
	private BigDecimal taxUnitAmount;
	private BigDecimal[] totalAmounts; /* Valor total do item, Antes das promoções, e após descontos */
	private BigDecimal[] baseAmounts;
	private BigDecimal[] taxAmounts;
	private BigDecimal foreignTotalAmount; /* valor total em moeda estrangeira, sem considerar desconto */

	private int bogQuantity; /* quantidade de produtos associados BOG */

	private final Transaction transaction;
	private final IProduct product;

	private static String strings[] = { fromChars(toChars("")), fromChars(toChars("")), fromChars(toChars("")),
			fromChars(toChars("")), fromChars(toChars("")), fromChars(toChars("")), fromChars(toChars("")),
			fromChars(toChars("")), fromChars(toChars("")), fromChars(toChars("")), fromChars(toChars("")) };

	private TransactionItem(IProduct productItem, int sequence, int dayOfWeek, int timeOfDay, int saleType,
			Transaction transaction) {
		this.items = new ArrayList();
		this.nextChildSequence = 0;
		this.orderTakingIndex = -1;
		this.dayPart = -1;
		this.soldQuantity = 0;
		this.promoQuantities = new int[5];
		this.voidQuantities = new int[5];
		this.soldByType = new int[5];
		this.defaultQuantity = 0;
		this.maxQuantity = Integer.MAX_VALUE;
		this.minQuantity = 0;

		this.modifiedAfterTotal = false;
		this.productPrice = SystemHelper.ZERO;
		this.unitDiscount = SystemHelper.ZERO;
		this.totalDiscount = SystemHelper.ZERO;
		this.foreignProductPrice = SystemHelper.ZERO;
		this.foreignTotalAmount = SystemHelper.ZERO;
		this.taxUnitAmount = SystemHelper.ZERO;
		this.totalAmounts = new BigDecimal[] { SystemHelper.ZERO, SystemHelper.ZERO, SystemHelper.ZERO };
		this.baseAmounts = new BigDecimal[] { SystemHelper.ZERO, SystemHelper.ZERO, SystemHelper.ZERO };
		this.taxAmounts = new BigDecimal[] { SystemHelper.ZERO, SystemHelper.ZERO, SystemHelper.ZERO };

		this.bogQuantity = 0;

		this.product = productItem;
		this.productCode = product.getProductCode();
		this.sequence = sequence;

		this.dayOfWeek = dayOfWeek;
		this.timeOfDay = timeOfDay;
		this.saleType = saleType;
		this.transaction = transaction;
	}

	/**
	 * Cria um novo Item baseado seu código, sequência e venda.
	 * 
	 * @param productCode
	 *            código do produto
	 * @param sequence
	 *            posição do item
	 * @param transaction
	 *            transação, pode ser nula
	 * @param price
	 *            preço do produto, pode ser nulo
	 */
	protected TransactionItem(String productCode, int sequence, Transaction transaction, BigDecimal price) {
		this.items = new ArrayList();
		this.nextChildSequence = 0;
		this.orderTakingIndex = -1;
		this.dayPart = -1;
		this.soldQuantity = 0;
		this.promoQuantities = new int[5];
		this.voidQuantities = new int[5];
		this.soldByType = new int[5];
		this.defaultQuantity = 0;
		this.maxQuantity = Integer.MAX_VALUE;
		this.minQuantity = 0;

		this.modifiedAfterTotal = false;
		this.productPrice = SystemHelper.ZERO;
		this.unitDiscount = SystemHelper.ZERO;
		this.totalDiscount = SystemHelper.ZERO;
		this.foreignProductPrice = SystemHelper.ZERO;
		this.foreignTotalAmount = SystemHelper.ZERO;
		this.taxUnitAmount = SystemHelper.ZERO;
		this.totalAmounts = new BigDecimal[] { SystemHelper.ZERO, SystemHelper.ZERO, SystemHelper.ZERO };
		this.baseAmounts = new BigDecimal[] { SystemHelper.ZERO, SystemHelper.ZERO, SystemHelper.ZERO };
		this.taxAmounts = new BigDecimal[] { SystemHelper.ZERO, SystemHelper.ZERO, SystemHelper.ZERO };

		this.bogQuantity = 0;
		this.productCode = productCode;
		this.sequence = sequence;

		if (transaction != null) {
			this.dayOfWeek = transaction.getDayOfWeek();
			this.timeOfDay = transaction.getSaleTime();
			this.saleType = transaction.getSaleType();
		} else {
			this.dayOfWeek = -1;
			this.timeOfDay = -1;
			this.saleType = 0;
		}
		this.transaction = transaction;
		this.product = ProductRepository.getInstance().get(productCode, dayOfWeek, timeOfDay);
		this.dayPart = computeDayPart();

		if (product.getComposition() != null) {
			addComponents(product.getComposition().getComponent(), 0, transaction);
		}
		if (product.getChoices() != null) {
			addComponents(product.getChoices().getComponent(), 3, transaction);
		}
		if (product.getCanAdds() != null) {
			addComponents(product.getCanAdds().getComponent(), 1, transaction);
		}
		if (product.getComments() != null) {
			addComponents(product.getComments().getComponent(), 2, transaction);
		}
		if (product.getAutoCondiments() != null) {
			addComponents(product.getAutoCondiments().getComponent(), 4, transaction);
		}

		updateSaleType(this.saleType);

		if (price != null) {
			this.productPrice = price;
		}
	}

	/**
	 * Cria um novo Item baseado seu código, sequência e venda.
	 * 
	 * @param productCode
	 *            código do produto
	 * @param sequence
	 *            posição do item
	 * @param transaction
	 *            transação, pode ser nula
	 */
	protected TransactionItem(String productCode, int sequence, Transaction transaction) {
		this.items = new ArrayList();
		this.nextChildSequence = 0;
		this.orderTakingIndex = -1;
		this.dayPart = -1;
		this.soldQuantity = 0;
		this.promoQuantities = new int[5];
		this.voidQuantities = new int[5];
		this.soldByType = new int[5];
		this.defaultQuantity = 0;
		this.maxQuantity = Integer.MAX_VALUE;
		this.minQuantity = 0;

		this.modifiedAfterTotal = false;
		this.productPrice = SystemHelper.ZERO;
		this.unitDiscount = SystemHelper.ZERO;
		this.totalDiscount = SystemHelper.ZERO;
		this.foreignProductPrice = SystemHelper.ZERO;
		this.foreignTotalAmount = SystemHelper.ZERO;
		this.taxUnitAmount = SystemHelper.ZERO;
		this.totalAmounts = new BigDecimal[] { SystemHelper.ZERO, SystemHelper.ZERO, SystemHelper.ZERO };
		this.baseAmounts = new BigDecimal[] { SystemHelper.ZERO, SystemHelper.ZERO, SystemHelper.ZERO };
		this.taxAmounts = new BigDecimal[] { SystemHelper.ZERO, SystemHelper.ZERO, SystemHelper.ZERO };

		this.bogQuantity = 0;
		this.productCode = productCode;
		this.sequence = sequence;

		if (transaction != null) {
			this.dayOfWeek = transaction.getDayOfWeek();
			this.timeOfDay = transaction.getSaleTime();
			this.saleType = transaction.getSaleType();
		} else {
			this.dayOfWeek = -1;
			this.timeOfDay = -1;
			this.saleType = 0;
		}
		this.transaction = transaction;
		this.product = ProductRepository.getInstance().get(productCode, dayOfWeek, timeOfDay);
		this.dayPart = computeDayPart();

		if (product.getComposition() != null) {
			addComponents(product.getComposition().getComponent(), 0, transaction);
		}
		if (product.getChoices() != null) {
			addComponents(product.getChoices().getComponent(), 3, transaction);
		}
		if (product.getCanAdds() != null) {
			addComponents(product.getCanAdds().getComponent(), 1, transaction);
		}
		if (product.getComments() != null) {
			addComponents(product.getComments().getComponent(), 2, transaction);
		}
		if (product.getAutoCondiments() != null) {
			addComponents(product.getAutoCondiments().getComponent(), 4, transaction);
		}

		updateSaleType(this.saleType);
	}

	/**
	 * Cria um item filho com base no componente informado pelo parâmetro. Pode
	 * ser um Composition ou Choice. <br>
	 * Ciclo de vida:<br>
	 * Atribui o defaultQuantity do component para o soldQuantity inicia o
	 * dayPart com o PD.
	 * 
	 * @param component
	 *            Item filho NÃO pode ser NULO.
	 * @param sequence
	 *            posição deste item em relação ao Pai
	 * @param componentType
	 *            tipo do componente
	 * @param transaction
	 *            transação, pode ser nula
	 * @param parentDayPart
	 *            período do dia do item pai
	 */
	protected TransactionItem(Component component, int sequence, int componentType, Transaction transaction, int parentDayPart) {
		this(component.getProductCode(), sequence, transaction);
		this.component = component;
		this.componentType = componentType;
		this.soldQuantity = this.component.getDefaultQuantity();
		this.defaultQuantity = this.component.getDefaultQuantity();
		this.maxQuantity = this.component.getMaxQuantity();
		this.minQuantity = this.component.getMinQuantity();
		this.costInclusive = this.component.getCostInclusive();

		if (product.getProductClass() != 1) {
			this.dayPart = computeDayPart(); // Item não RAW tem PD independente do pai
		} else {
			this.dayPart = parentDayPart;
		}
		if ((soldQuantity > 0) && (transaction != null) && (product.getProductClass() != 1)) {
			/*
			 * Identifica a ordem o item por causa do DSP ORDER TAKING
			 * Conta a partir de 1 cada nova vez que aparece o item
			 * Apenas relevante para produtos não RAW
			 */
			this.orderTakingIndex = this.transaction.getChronologicalOrderingIndex(this.productCode);
		}
		refreshPrices();
	}

	/**
	 * Adiciona os componentes na lista filho.<br>
	 * 
	 * @param componentList
	 *            lista de componentes
	 * @param componentType
	 *            tipo do componente
	 * @param transaction
	 *            transação
	 */
	private void addComponents(List componentList, int componentType, Transaction transaction) {
		if (componentList == null) {
			return;
		}
		Iterator iterator = componentList.iterator();
		while (iterator.hasNext()) {
			Component component = (Component) iterator.next();
			IProduct productItem = null;
			try {
				productItem = ProductRepository.getInstance().get(component.getProductCode(),
						transaction.getDayOfWeek(), transaction.getSaleTime());
			} catch (Exception e) {
				productItem = ProductDb.getInstance().getProduct(component.getProductCode());
			}
			if (productItem != null) {
				if (productItem.getStatusCode() == 1) {
					this.items.add(new TransactionItem(component, this.nextChildSequence++, componentType,
							this.transaction, getDayPart()));
				}
			}
		}
	}

	/**
	 * Divide o item em 2 itens a partir da sua <b>sequencia</b>.<br>
	 * <b>
	 * Ex: Item 3 com quantidade 5. Se parâmetro quantidade for 2, a quantidade
	 * do item passa a ser 3, sequência atual será mantida e o novo item
	 * divisorio terá quantidade 2, e sequência nextChildSequence.
	 * </b> <br>
	 * 
	 * @param sequence
	 *            código do item
	 * @param quantity
	 *            quantidade a ser divida
	 * @return novo item divisório.
	 */
	protected TransactionItem splitSubItem(String sequence, int quantity) {
		return splitItem(this.items, sequence, quantity, this.nextChildSequence++);
	}

	/**
	 * Procura um item na lista de itens que seja equivalente a este item.
	 * Método DEVE ser usado apenas quando a transaction está FECHADA (ITEM ROOT
	 * TOTALIZADO).
	 * 
	 * @param items
	 *            lista de produtos, pode ter produtos do "mesmo tipo" do
	 *            produto.
	 * @param item
	 *            item que deve ser procurado.
	 * @return um item equivalente.
	 */
	protected static TransactionItem findEqualItem(List items, TransactionItem item) {
		if (items == null) {
			return null;
		}
		Iterator iterator = items.iterator();
		while (iterator.hasNext()) {
			TransactionItem transactionItem = (TransactionItem) iterator.next();
			if (transactionItem.equals(item)) {
				return transactionItem;
			}
		}
		return null;
	}

	/**
	 * Divide o item em 2 itens a partir da sua <b>sequencia</b>.<br>
	 * <b>
	 * Ex: Item 3 com quantidade 5. Se parâmetro quantidade for 2, a quantidade
	 * do item passa a ser 3, sequência atual será mantida e o novo item
	 * divisorio terá quantidade 2, e sequência informada.
	 * </b> <br>
	 * Caso não exista o item desejado uma Exceção será disparada.
	 * 
	 * @param items
	 *            lista dos items
	 * @param sequence
	 *            código do item
	 * @param quantity
	 *            quantidade a ser divida
	 * @return novo item divisório.
	 */
	protected static TransactionItem splitItem(List items, String sequence, int quantity, int newSequence) {

		TransactionItem item = TransactionItem.getItem(items, sequence);
		if (item == null) {
			throw new TransactionException(strings[10], new String[] { sequence });
		}
		if (item.getQuantity() <= quantity) { /*
											 * Não permite DIVIDIR quando a quantidade for igual ou menor
											 */
			return item;
		}

		TransactionItem newItem = item.clone(newSequence);
		newItem.incrementSplitQuantity(newItem.getQuantity() - quantity);
		item.incrementSplitQuantity(quantity);

		if (item.component == null) {
			revalidatePromoQuantity(newItem, item, item.getQuantity(), item.getTotalPromoQuantity());
		}

		items.add(newItem);
		return newItem;
	}

	/**
	 * Quanto houver uma alteracao de quantidade em um item que possua
	 * quantidade promocional pode ser desencadeado uma alteracao na quantidade
	 * promocional. <br>
	 * 
	 * @param newItem
	 *            novo item, casso divida o item. Pode ser NULL -> floatItem.
	 * @param item
	 *            item de origem, deve ser válido.
	 * @param quantity
	 *            quantidade atual do item de origem
	 * @param promoQuantity
	 *            quantidade promocional total do item de origem
	 */
	private static void revalidatePromoQuantity(TransactionItem newItem, TransactionItem item, int quantity,
			int promoQuantity) {
		int oldPromo = Math.min(quantity, promoQuantity); // Não adianta ter PQ < QTD
		int floatPromo = promoQuantity - oldPromo; // floatPromo será ZERO ou POSITIVO
		if (newItem != null) {
			newItem.removePromoQuantities(floatPromo, true); // Caso seja parte nova vai para o segundo item
		}
		item.consumePromo(oldPromo);
	}

	/**
	 * Consolidar fisicamento os itens da lista, ou seja, a quantidade dos itens
	 * iguais será acumulada em um unico item, os demais serão removidos.<br>
	 * Se a quantidade de algum item for zero, ele será removido da lista.<br>
	 * Somente será consolidado itens que não forem item de menu, caso forem
	 * desmenbrados tem que ser fechados com sequence para faciliar a
	 * identificação.
	 * 
	 * @param items
	 *            lista com os itens.
	 * @param autoDelete
	 *            deve deletar itens com 0 de quantidade? Grilados não
	 *            consolidados com void
	 * @return a própria lista, já consolidada
	 */
	protected static List consolidateItems(List items, boolean autoDelete) {
		boolean didSplit = false;
		boolean rawFilter = false;
		for (int i = 0; i < items.size(); i++) {
			TransactionItem itemFl = (TransactionItem) items.get(i);
			consolidateItems(itemFl.items, false);
			for (int j = 0; j < i; j++) {
				TransactionItem item = (TransactionItem) items.get(j);
				if (item.equals(itemFl)) {
					item.mergeFrom(itemFl);
					if (item.component == null) {
						item.incrementSoldQuantity(itemFl.getQuantity());
					} else if (item.getSplitQuantity() > 0) {
						item.incrementSplitQuantity(-itemFl.getQuantity());
						didSplit = true;
					} else {
						continue;
					}
					for (int k = 0; k < itemFl.promoQuantities.length; k++) {
						item.promoQuantities[k] += itemFl.promoQuantities[k];
					}
					itemFl.incrementSplitQuantity(itemFl.getQuantity()); // Fecha QTD
					if (itemFl.component == null) {
						rawFilter = true;
					}
					itemFl.consumePromo(0);
					break;
				}
			}
			if ((autoDelete || didSplit) && (itemFl.getQuantity() == 0)
					&& (rawFilter || ((itemFl.voidQuantities[0] == 0) && (itemFl.getRemovedQuantity() != 0)))) {
				items.remove(i--);
				didSplit = false;
				rawFilter = false;
			}
		}
		return items;
	}

	/**
	 * Consolidar o item atual com o filho que foi passado por parâmetro. <br>
	 * O objetivo é {@link #consolidateItems(List, boolean)}
	 * 
	 * @param transactionItem
	 *            item consistente protegido.
	 */
	private void mergeFrom(TransactionItem transactionItem) {
		if (transactionItem == null) {
			return;
		}
		this.modifiedAfterTotal |= transactionItem.modifiedAfterTotal;
		if (this.items.size() != transactionItem.items.size()) {
			return;
		}
		for (int i = 0; i < this.items.size(); i++) {
			((TransactionItem) (this.items.get(i))).mergeFrom((TransactionItem) (transactionItem.items.get(i)));
		}
	}

	/**
	 * Obtém o código do produto deste item.
	 * 
	 * @return código do produto
	 */
	public String getProductCode() {
		return this.productCode;
	}

	/**
	 * Retorna o produto deste item
	 */
	public IProduct getProduct() {
		return this.product;
	}

	/**
	 * Obtem a quantidade que este item será cobrado <br>
	 * 
	 * @return quantidade que este item será cobrado.
	 */
	public int getQuantityCharged() {
		if (component != null) {
			int extraQuantity = getQuantity();
			if (isCostInclusive()) {
				extraQuantity = 0;
			}
			if (getQuantity() > component.getChargeThreshold()) {
				extraQuantity = getQuantity() - component.getChargeThreshold();
			} else {
				if (getQuantity() < component.getRefundThreshold()) {
					extraQuantity = getQuantity() - component.getRefundThreshold();
				}
			}
			return extraQuantity;
		}
		return getQuantity();
	}

	/**
	 * Obtem a quantidade padra de cobrança
	 */
	public int getChargeThreshold() {
		if (component == null)
			return 0;
		else
			return component.getChargeThreshold();
	}

	/**
	 * Retorna quantidade entregue do produto, considerando os void.
	 * 
	 * @return quantidade entregue.
	 */
	public int getQuantity() {
		return soldQuantity - getRemovedQuantity();
	}

	/**
	 * Obtm a quantidade cancelada por motivo de.<br>
	 * 
	 * @return quantidade cancelada pelo motivo 0
	 */
	int getQuantityVoided() {
		return this.voidQuantities[0];
	}

	/**
	 * Obter a quantidade vendida, deste item, por Tipo de venda.
	 * 
	 * @param saleType
	 *            tipo de venda
	 * @return quantidade vendida deste item naquele tipo de venda
	 */
	int getQuantitySoldByType(int saleType) {
		if ((saleType < 0) || (saleType > 3)) {
			return 0;
		}
		return this.soldByType[saleType];
	}

	/**
	 * Obtem a quantidade grelhada deste item
	 * 
	 * @return quantidade grelhada deste item
	 */
	public int getGrilledQuantity() {
		return this.grilledQuantity;
	}

	/**
	 * Indice de lançamento da transação, para os itens dividos em transações
	 * DSPs
	 * 
	 * @return índice
	 */
	int getOrderTakingIndex() {
		return this.orderTakingIndex;
	}

	/**
	 * Obter a quantidade removida do item:
	 * Void's e as quantidades removidas pelo operar ao dividir o item.
	 * 
	 * @return quantidade removida.
	 */
	private int getRemovedQuantity() {
		int totalVoided = 0;
		for (int i = 0; i < this.voidQuantities.length; i++) {
			totalVoided += this.voidQuantities[i];
		}
		return totalVoided + this.splitQuantity;
	}

	/**
	 * Adiciona a quantidade vendida a este item.
	 * 
	 * @see {@link #incrementPromoQuantity(int, int)}
	 * @param quantity
	 *            quantidade
	 */
	protected void incrementSoldQuantity(int quantity) {
		incrementSoldQuantity(quantity, 0);
	}

	/**
	 * Incrementa a guantidade vendida de forma imformada. <br>
	 * Todo método que deseja modificar a quantidade do item deve usar este
	 * método.
	 * 
	 * @param quantity
	 *            quantidade a ser incrementada. Pode ser negativo.
	 * @param saleType
	 *            tipo de venda
	 */
	void incrementSoldQuantity(int quantity, int saleType) {
		if (!canAddRemoveQuantity(quantity)) {
			throw new TransactionException(strings[7]);
		}
		if ((this.orderTakingIndex == -1) && (this.transaction != null)) {
			/*
			 * Identifica a ordem o item por causa do DSP ORDER TAKING Conta a
			 * partir de 1 cada nova vez que aparece o item
			 */
			this.orderTakingIndex = this.transaction.getChronologicalOrderingIndex(this.productCode);
		}
		this.soldQuantity += quantity;
		if ((saleType < 0) || (saleType > 3)) {
			return;
		}
		this.soldByType[saleType] += quantity;
	}

	/**
	 * Define que, após o TOTAL feito anteriormente, este item e seus filhos
	 * sofreram alterações. <br>
	 * Item Recursivo.
	 */
	protected void markAsModifiedAfterTotal() {
		this.modifiedAfterTotal = true;
		 
		for (int i = 0; i < this.items.size(); i++) {
			TransactionItem item = (TransactionItem) this.items.get(i);
			if (item.getQuantity() <= 0) {
				continue;
			}
			item.markAsModifiedAfterTotal();
		}
	}

	/**
	 * @return true: se houve alterações no produto depois do último total.
	 */
	protected boolean isModifiedAfterTotal() {
		return this.modifiedAfterTotal;
	}

	/**
	 * Testa se poderá ser incrementado (positivo) ou decrementado (negativo) a
	 * quantidade do item (this).
	 * 
	 * @param quantity
	 *            a ser incrementado. Pode ser negativo para Remover quantidades
	 * @return true se for possível add 1 caso contrário false.
	 */
	protected boolean canAddRemoveQuantity(int quantity) {
		if (component == null) {
			return true;
		}
		int newQuantity = getQuantity() + quantity;
		if ((newQuantity >= component.getMinQuantity()) && (newQuantity <= component.getMaxQuantity())) {
			return true;
		}
		return false;
	}

	/**
	 * o método equals DEVE comparar apenas o VALOR do objeto e NAO sua
	 * referência a criação original.<br>
	 * Apenas comparação, SEM ALTERAÇÃO DE ESTADO.<br>
	 * 
	 * Um item será semelhante a outro se a propriedade atômica e características
	 * dos filhos dele forem iguais, por exemplo: Tamanho do combo. Atributos
	 * como quantidade não precisam ser iguais para que os produtos sejam
	 * semelhantes.<br>
	 * 
	 * @param obj
	 *            o item a ser comparado.
	 * @return true se os 2 objetos possuirem o mesmo VALOR, dependendo de suas
	 *         características <b>atomicas</b> e <b>filhos direto</b>, e false
	 *         se o valor for diferente.
	 */
	public boolean equals(Object obj) {
		if (!hasSameShape(obj)) {
			return false;
		}
		TransactionItem transactionItem = (TransactionItem) obj;

		boolean retValue = true;
		for (int i = 0; (i < items.size()) && retValue; i++) {
			TransactionItem item = (TransactionItem) items.get(i);
			TransactionItem item2 = (TransactionItem) transactionItem.items.get(i);

			retValue = item.isEquivalentTo(item2);
		}
		return retValue;
	}

	/**
	 * Verifica se este item possui a mesma "forma" física do item informado.
	 * Ambos serão considerados iguais, se possuirem mesmo código de produto e
	 * mesmo número de filhos.
	 * 
	 * @param obj
	 *            outro item.
	 * @return true, se possuirem as mesmas características físicas, false,
	 *         caso contrário.
	 */

	private boolean hasSameShape(Object obj) {
		// Se não forem itens, então são diferentes

		if (!(obj instanceof TransactionItem)) {
			return false;
		}
		TransactionItem transactionItem = (TransactionItem) obj;
		if (!this.productCode.equals(transactionItem.productCode)) {
			return false;
		}
		// Se o número de filhos direto for diferente são diferentes
		if (transactionItem.items.size() != this.items.size()) {
			return false;
		}
		return true;
	}

	/**
	 * Indica se este item possui características semelhantes enter os itens
	 * informados.
	 * 
	 * @param obj
	 *            outro item
	 * @return true : se e somente se:
	 *         <ul>
	 *         <li>Possuir mesma quantidade e filhos</li>
	 *         <li>Valor atômico igual (pois o valor atômico afeta a receita)</li>
	 *         <li>Filhos semelhantes.</li>
	 *         </ul>
	 */
	private boolean isEquivalentTo(TransactionItem obj) {
		if (!hasSameShape(obj)) {
			return false;
		}

		boolean retValue = true;
		if (this.component != null) {
			retValue = (getQuantity() == obj.getQuantity()) && (this.specialModifiers == obj.specialModifiers);
		}
		for (int i = 0; (i < this.items.size()) && retValue; i++) {
			TransactionItem item = (TransactionItem) this.items.get(i);
			TransactionItem item2 = (TransactionItem) obj.items.get(i);

			retValue = item.isEquivalentTo(item2);
		}
		return retValue;
	}

	/**
	 * Hash baseado no código do produto e na sequência do item.
	 */
	public int hashCode() {
		return new StringBuffer().append(this.productCode).append(this.sequence).toString().hashCode();
	}

	/**
	 * @see ITransactionItem#getNetUnitPrice(boolean)
	 */
	public BigDecimal getNetUnitPrice(boolean full) {
		BigDecimal unitPrice = this.productPrice;
		if (SystemHelper.isGrossMenu()) {
			unitPrice = unitPrice.subtract(this.taxUnitAmount);
		}
		if (full) {
			return unitPrice.add(sumChildAmounts(false, true));
		}
		return unitPrice;
	}

	/**
	 * @see ITransactionItem#getGrossUnitPrice(boolean)
	 */
	public BigDecimal getGrossUnitPrice(boolean full) {
		BigDecimal unitPrice = this.productPrice;
		if (!(SystemHelper.isGrossMenu())) {
			unitPrice = unitPrice.add(this.taxUnitAmount);
		}
		if (full) {
			return unitPrice.add(sumChildAmounts(true, true));
		}
		return unitPrice;
	}

	/**
	 * @see ITransactionItem#getNetTotalAmount(boolean)
	 */
	public BigDecimal getNetTotalAmount(boolean full) {
		int index = 1; // DEFAULT BAT
		if (this.totalDiscount.signum() > 0) {
			index = 2; // AddDiscount
		}
		BigDecimal totalPrice = this.totalAmounts[index];
		if (SystemHelper.isGrossMenu()) {
			totalPrice = totalPrice.subtract(this.taxAmounts[index]);
		}
		if (full) {
			return totalPrice.add(sumChildAmounts(false, false));
		}
		return totalPrice;
	}

	/**
	 * @see ITransactionItem#getGrossTotalAmount(boolean)
	 */
	public BigDecimal getGrossTotalAmount(boolean full) {
		int index = 1; // DEFAULT BAT
		if (this.totalDiscount.signum() > 0) {
			index = 2; // AddDiscount
		}
		BigDecimal totalPrice = this.totalAmounts[index];
		if (!SystemHelper.isGrossMenu()) {
			totalPrice = totalPrice.add(this.taxAmounts[index]);
		}
		if (full) {
			return totalPrice.add(sumChildAmounts(true, false));
		}
		return totalPrice;
	}

	/**
	 * @see ITransactionItem#getMenuTotalAmount(boolean)
	 */
	public BigDecimal getMenuTotalAmount(boolean full) {
		int index = 1; // DEFAULT BAT
		if (this.totalDiscount.signum() > 0) {
			index = 2; // AddDiscount
		}
		BigDecimal totalPrice = this.totalAmounts[index];
		if (full) {
			Iterator it = items.iterator();
			while (it.hasNext()) {
				TransactionItem item = (TransactionItem) it.next();
				totalPrice = totalPrice.add(item.getMenuTotalAmount(true));
			}
		}
		return totalPrice;
	}

	/**
	 * @see ITransactionItem#getTaxTotalAmount(boolean)
	 */
	public BigDecimal getTaxTotalAmount(boolean full) {
		int index = 1; // DEFAULT BAT
		if (this.totalDiscount.signum() > 0) {
			index = 2; // AddDiscount
		}
		BigDecimal totalTaxPrice = this.getTaxAmount(index);
		if (full) {
			BigDecimal childTax = sumChildTaxTotals();
			return totalTaxPrice.add(childTax);
		}
		return totalTaxPrice;
	}

	/**
	 * @see ITransactionItem#getTaxUnitAmount(boolean)
	 */
	public BigDecimal getTaxUnitAmount(boolean full) {
		if (full) {
			BigDecimal childTax = sumChildTaxTotals();
			return this.taxUnitAmount.add(childTax);
		}
		return this.taxUnitAmount;
	}

	/**
	 * @see ITransactionItem#getForeignTotalAmount()
	 */
	public BigDecimal getForeignTotalAmount() {
		return this.foreignTotalAmount;
	}

	/**
	 * @see ITransactionItem#getForeignProductPrice()
	 */
	public BigDecimal getForeignProductPrice() {
		return this.foreignProductPrice;
	}

	private BigDecimal sumChildAmounts(boolean gross, boolean unit) {
		BigDecimal amount = SystemHelper.ZERO;
		Iterator it = items.iterator();
		while (it.hasNext()) {
			TransactionItem child = (TransactionItem) it.next();
			if (unit) {
				amount = amount.add(child.getNetUnitPrice(true));
			} else {
				amount = amount.add(child.getNetTotalAmount(true));
			}
			if (gross && unit) {
				amount = amount.add(child.getTaxUnitAmount(true));
			} else if (gross) {
				amount = amount.add(child.getTaxTotalAmount(true));
			}
		}
		return amount;
	}

	private BigDecimal sumChildTaxTotals() {
		BigDecimal taxPrice = SystemHelper.ZERO;
		Iterator it = items.iterator();
		while (it.hasNext()) {
			TransactionItem child = (TransactionItem) it.next();
			taxPrice = taxPrice.add(child.getTaxTotalAmount(true));
		}
		return taxPrice;
	}

	/**
	 * @see ITransactionItem#getItemCode()
	 */
	public String getItemCode() {
		return String.valueOf(this.sequence);
	}

	/**
	 * Incrementa a quantidade que foi cancelado por este item. Isto nao compoe
	 * a venda do item. Retirar quantityPromo
	 * 
	 * @param quantity
	 *            a be void
	 * @param reason
	 *            motivo do void
	 * @throws InvalidParameterException
	 *             caso a razao estaja errada.
	 */
	public void incrementVoidQuantity(int quantity, int reason) throws InvalidParameterException {
		if (reason >= this.voidQuantities.length) {
			throw new InvalidParameterException(strings[4]);
		}
		this.voidQuantities[reason] += quantity;
		revalidatePromoQuantity(null, this, getQuantity(), getTotalPromoQuantity());
	}

	/**
	 * Consumir a quantidade promocional, ou seja, reduzir na ordem pré definida.
	 * 
	 * @param floatPromo
	 *            quantidade promocional que deve permanecer.
	 */
	private void consumePromo(int floatPromo) {
		removePromoQuantities(floatPromo, false);
	}

	/**
	 * Remove a quantidade promocional da forma "ORDED" ou "REVERSE".
	 * 
	 * @param floatPromo
	 *            quantidade promocional que deve permanecer
	 * @param reverse
	 *            true: consumir de maneira reversa
	 */
	private void removePromoQuantities(int floatPromo, boolean reverse) {
		int newPQTD = getTotalPromoQuantity() - floatPromo; // Esta expressao será menor que o PQTD em no max o tamanho
		// do floatPromo.

		for (int revValue = 0; (revValue < this.promoQuantities.length) && (newPQTD > 0); revValue++) {
			int iterador = reverse ? this.promoQuantities.length - 1 - revValue : revValue;
			if (this.promoQuantities[iterador] <= 0) {
				continue;
			}
			int quantidade = (newPQTD > this.promoQuantities[iterador]) ? this.promoQuantities[iterador] : newPQTD;
			this.promoQuantities[iterador] -= quantidade;
			newPQTD -= quantidade;
		}

	}

	/**
	 * Incrementa a quantidade deste item que está em promoção conforme o tipo
	 * informado pelo parâmetro.
	 * 
	 * @param quantity
	 *            quantidade deste item promocional
	 * @param salePromoType
	 *            tipo de promoção
	 * @throws InvalidParameterException
	 *             campo tipo não confere.
	 * 
	 */
	public void incrementPromoQuantity(int quantity, int salePromoType) throws InvalidParameterException {
		if (salePromoType >= this.promoQuantities.length) {
			throw new InvalidParameterException(new StringBuffer().append(strings[8]).append(salePromoType).append(strings[9])
					.append(this.promoQuantities.length).toString());
		}
		this.promoQuantities[salePromoType] += quantity;
	}

	/**
	 * @param quantity
	 *            quantidade BOG a incrementar
	 */
	public void incrementBOG(int quantity) {
		this.bogQuantity += quantity;
	}

	/**
	 * Zera a quantidade BOG.
	 */
	public void clearBOG() {
		this.bogQuantity = 0;
	}

	/**
	 * Indica que, para uma escolha aberta, a quantidade entregue é ZERO, ou seja,
	 * possui apenas escolhas "no aguardo".
	 * 
	 * @return true: quando o item for uma escolha aberta
	 */
	public boolean isOpenedChoice() {
		if (isChoice()) {
			Iterator iterator = items.iterator();
			while (iterator.hasNext()) {
				TransactionItem item = (TransactionItem) iterator.next();
				if (item.getQuantity() > 0) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * @return tipo do componente
	 */
	public int getComponentType() {
		return componentType;
	}

	/**
	 * Indica se este item e todos os seus filhos estão "pendentes", ou seja,
	 * não existem nada entregue de vendido.
	 * 
	 * @param productCode
	 *            código do produto
	 * @return true, se todos os itens estiverem pendentes.
	 */
	protected boolean canBeResolvedBy(String productCode) {
		if (isOpenedChoice() == false) { /* Se forem itens entregues não pode deletar */
			return false;
		}
		boolean retValue = true;
		boolean shouldLookFor = false;
		Iterator iterator = this.items.iterator();
		while (iterator.hasNext() && retValue) {
			TransactionItem item = (TransactionItem) iterator.next();
			if ((productCode == null) && (item.isChoice())) {
				retValue = item.canBeResolvedBy(productCode);
			} else if (item.getQuantity() != 0) {
				retValue = false;
				shouldLookFor = shouldLookFor || (productCode == null) || item.getProductCode().equals(productCode);
			} else {
				shouldLookFor = shouldLookFor || (productCode == null) || item.getProductCode().equals(productCode);
			}
		}
		retValue = (retValue && shouldLookFor);
		return retValue;
	}

	/**
	 * Obter a lista de itens (filhos deste item).
	 * 
	 * @return lista de itens.
	 */
	protected List getItems() {
		return this.items;
	}

	/**
	 * Obter o filho deste item cujo código é igual ao informado.
	 * 
	 * @param code
	 *            código do item
	 * @return o item filho.
	 */
	public TransactionItem getItem(String code) {
		return getItem(this.items, code);
	}

	/**
	 * Retorna o item cujo número de item é igual ao informado pelo parâmetro
	 * number.
	 * 
	 * @param list
	 *            lista de itens
	 * @param itemNumber
	 *            número do item
	 * @return null, se não encontrar nenhum produto com o número oferecido.
	 */
	protected static TransactionItem getItem(List list, String itemNumber) {
		if (itemNumber == null) {
			return null;
		}
		int sequence = Integer.parseInt(itemNumber);
		for (int i = 0; i < list.size(); i++) {
			TransactionItem item = (TransactionItem) list.get(i);
			if (item.sequence == sequence) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Obter um componente deste item pertencente ao componente cujo código é
	 * igual ao informado.
	 * 
	 * @param productCode
	 *            código do produto.
	 * @return item desejado.
	 */
	protected TransactionItem getItemByProductCode(String productCode) {
		return findItemByProductCode(this.items, productCode);
	}

	/**
	 * Encontra o primeiro item cujo productCode é igual ao informado pelo
	 * parâmetro na lista informada.
	 * 
	 * @param list
	 *            lista de itens
	 * @param productCode
	 *            código do produto
	 * @return o item desejado ou null.
	 */
	public static TransactionItem findItemByProductCode(List list, String productCode) {
		if ((list == null) || (productCode == null)) {
			return null;
		}
		Iterator iterator = list.iterator();
		TransactionItem retValue = null;
		while (iterator.hasNext()) {
			TransactionItem item = (TransactionItem) iterator.next();
			if (productCode.equals(item.productCode)) {
				retValue = item;
				break;
			}
		}
		return retValue;
	}

	/**
	 * Encontra todos os itens que possuem o código do produto igual ao informado.
	 * 
	 * @param list
	 *            lista de itens
	 * @param productCode
	 *            código do produto, não nulo.
	 * @return lista de itens onde o código de produto é igual ao informado
	 */
	public static List findAllItemsByProductCode(List list, String productCode) {
		if ((list == null) || (productCode == null)) {
			return null;
		}
		List listRetValue = new ArrayList();

		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			TransactionItem item = (TransactionItem) iterator.next();
			if (!productCode.equals(item.productCode)) {
				continue;
			}
			listRetValue.add(item);
		}
		return listRetValue;
	}

	/**
	 * Realiza o desmembramento do item desejado pela quantidade informada.
	 * 
	 * @see #splitSubItem(String, int)
	 * @param itemNumber
	 *            código do item, ou seja, o sequence.
	 * @return um novo item, o qual foi destacado.
	 */
	protected TransactionItem splitComponent(String itemNumber) {
		return splitItem(this.items, itemNumber, 1, this.nextChildSequence++);
	}

	/**
	 * Adiciona uma quantidade para split em um item, ou remove, caso a quantidade
	 * seja negativa. O método irá controlar se a quantidade removida não tem um
	 * resultado de quantidade final de tal forma que fique menor que zero.
	 * 
	 * @param amount
	 *            quantidade.
	 */
	void incrementSplitQuantity(int amount) {
		if (this.splitQuantity + amount < 0) {
			throw new TransactionException(strings[7]);
		}
		this.splitQuantity += amount;
	}

	/**
	 * 
	 * Obter a quantidade máxima que este item permite.
	 */
	public int getMaxQuantity() {
		return maxQuantity;
	}

	/*
	 * Indica se este produto é uma escolha.
	 */
	public boolean isChoice() {
		return product.getProductClass() == 4;
	}

	/**
	 * Cria um item de exemplo com a quantidade informada.
	 * 
	 * @param productCode
	 *            código do produto
	 * @param transaction
	 *            transação
	 * @param quantity
	 *            quantidade
	 * @return item de exemplo
	 */
	public static TransactionItem createSampleItem(String productCode, Transaction transaction, int quantity) {
		TransactionItem item = new TransactionItem(productCode, 0, transaction);
		item.incrementSoldQuantity(quantity);
		TaxAccounting taxAccounting = transaction != null ? transaction.getTaxAccounting() : TaxAccounting
				.getInstance();
		taxAccounting.calculatePrices(item);
		return item;
	}

	/**
	 * Cria um item de exemplo com quantidade vendida igual a 1.
	 * 
	 * @param productCode
	 *            código do produto
	 * @param transaction
	 *            transação
	 * @return item de exemplo
	 */
	public static TransactionItem createSampleItem(String productCode, Transaction transaction) {
		return createSampleItem(productCode, transaction, 1);
	}

	/**
	 * Indica se este produto possui Grilled definido.
	 * 
	 * @return true: se possuir grilled.
	 */
	public boolean canProductBeGrilled() {
		boolean canProdGrilled = (product.getProduction() != null)
				&& (product.getProduction().getGrillable() != null)
				&& product.getProduction().getGrillable().getStatus();
		return canProdGrilled;
	}

	/**
	 * Indica se este é um produto que pode ser GRELHADO.<br>
	 * Para componentes, exige que a quantidade mínima seja diferente da máxima.
	 * 
	 * @return true:indicado que este item pode implicar em uma entrada,
	 *         false:caso contrário.
	 */
	public boolean canRawBeGrilled() {
		boolean canProdGrilled = canProductBeGrilled();
		if (canProdGrilled && (component != null)) {
			canProdGrilled = component.getMinQuantity() != getMaxQuantity();
		}
		return canProdGrilled;
	}

	/**
	 * Indica se este item é um Value Meal.
	 * 
	 * @return true, value meal.
	 */
	public boolean isValueMeal() {
		if (product.getProductClass() == 3) {
			return true;
		}
		return false;
	}

	/**
	 * Obter os modificadores especiais deste item.
	 */
	public int getSpecialModifiers() {
		return this.specialModifiers;
	}

	protected void updateSpecialModifier(int specialModifiers) {
		this.specialModifiers = specialModifiers;
	}

	/**
	 * Atualiza o tipo de venda para este item.
	 * 
	 * @param saleType
	 *            tipo de venda
	 */
	protected void updateSaleType(int saleType) {
		updateSaleType(saleType, true);
	}

	protected void updateSaleType(int saleType, boolean forceRefreshPrices) {
		this.applySaleType(saleType, forceRefreshPrices);
		if (forceRefreshPrices) {
			pushCostInclusivePrices();
		}
	}

	private void applySaleTypeChild(int saleType) {
		applySaleType(saleType, true);
	}

	private void applySaleType(int saleType, boolean force) {
		this.saleType = saleType;
		if (force) {
			refreshPrices();
		}
		Iterator iterator = items.iterator();
		while (iterator.hasNext()) {
			TransactionItem transactionItem = (TransactionItem) iterator.next();
			transactionItem.applySaleTypeChild(this.saleType);
		}
	}

	/*
	 * Propaga o item que é costInclusive, ou seja, seu click por parte do
	 * usuário ao fazer a escolha gratuita. Para os itens válidos, ou seja,
	 * costInclusive, move os preços para a escolha selecionada.
	 */
	private void pushCostInclusivePrices() {
		BigDecimal localPrice = this.productPrice;
		BigDecimal costPrice = this.foreignProductPrice;
		Iterator iterator = items.iterator();
		while (iterator.hasNext()) {
			TransactionItem transactionItem = (TransactionItem) iterator.next();
			if ((isChoice()) && (transactionItem.component.getCostInclusive())) {
				transactionItem.productPrice = localPrice;
				transactionItem.foreignProductPrice = costPrice;
				transactionItem.costInclusive = false;
				this.productPrice = SystemHelper.ZERO;
				this.foreignProductPrice = SystemHelper.ZERO;
			}
			transactionItem.pushCostInclusivePrices();
		}
	}

	/**
	 * Calcula o preço unitário e o imposto do item, com base no dia da semana, turno e
	 * tipo de venda
	 */
	private void refreshPrices() {
		TaxAccounting taxAccounting = TaxAccounting.getInstance();
		PriceList priceList = getPriceList();

		productPrice = taxAccounting.calculateProductPrice(priceList, saleType, dayOfWeek, timeOfDay);
		foreignProductPrice = taxAccounting.calculateForeignProductPrice(priceList, saleType, dayOfWeek, timeOfDay);
		this.productTax = priceList.getPrice(saleType, dayOfWeek, timeOfDay).getTax();
		this.taxUnitAmount = taxAccounting.calculateTaxAmount(productPrice, productTax);
	}

	/**
	 * Obter o tipo de venda deste item.
	 * 
	 * @return Common: Eat In, Take Out e Breakfast Menu.
	 */
	public int getSaleType() {
		return this.saleType;
	}

	/**
	 * Obtem a quantidade padrão deste item.
	 * 
	 * @return quantidade padrão
	 */
	public int getDefaultQuantity() {
		return defaultQuantity;
	}

	/**
	 * Obter uma cópia do que são os dados básicos referente a esta transação. Não
	 * contempla os filhos deste item.
	 * 
	 * @return item
	 */
	public IItemView createItemView() {
		return buildItemView(false);
	}

	/**
	 * Cria a visão do item com ou sem os detalhes não importantes para a
	 * PosUI;
	 * 
	 * @param fullDetail
	 *            true: preenche todos os detalhes.
	 * @return visão do item sem detalhes ITEM
	 */
	private IItemView buildItemView(boolean fullDetail) {
		ItemView itemView = new ItemView();
		itemView.setProductCode(this.productCode);
		itemView.setSpecialModifiers(getSpecialModifiers());
		itemView.setGrillLine(beingGrilled || isGrilled());
		itemView.setQuantityChanged(this.modifiedAfterTotal);
		itemView.setQuantityPromo(getTotalPromoQuantity());
		itemView.setGrilledQuantity(this.grilledQuantity);
		itemView.setItemCode(getItemCode());
		String shortName = product.getProductName().getShortName();
		itemView.setDescription(shortName == null ? productCode : shortName);
		String longName = product.getProductName().getLongName();
		itemView.setLongName(longName == null ? productCode : longName);
		String dtName = product.getProductName().getDTName();
		itemView.setDtName(dtName == null ? productCode : dtName);

		itemView.setProductType(product.getProductClass());
		itemView.setFamilyGroup(product.getFamilyGroup());
		itemView.setDayPart(getDayPart());
		itemView.setTaxId(this.productTax == null ? 0 : getTaxId());
		itemView.setADTotalPrice(getAfterDiscountTotalAmount());
		itemView.setADTotalTax(getAfterDiscountTaxAmount());
		itemView.setBPTotalPrice(getBeforePromoTotalAmount());
		itemView.setBPTotalTax(getBeforePromoTaxAmount());
		itemView.setProductPrice(productPrice);
		itemView.setTotalPrice(totalAmounts[1]); // BEFORE DISCOUNT
		itemView.setTotalTax(taxAmounts[1]); // BEFORE DISCOUNT
		itemView.setUnitPrice(totalAmounts[1].signum() != 0 ? this.productPrice : SystemHelper.ZERO);
		itemView.setDisplayOrder(ViewConverter.computeDisplayOrder(getProduct().getDisplayOrder(),
				this.orderTakingIndex));
	
		itemView.setDisplayGroup(OrderDisplayGroups.getGroupByDisplayOrder(product.getDisplayOrder()));
			itemView.setShowWay(1);		
	
		if (product.getPresentation() != null) {
			itemView.setColorRGB(ColorDB.getInstance().getRGBColor(product.getPresentation().getDisplayColor()));
		}
		if ((component != null) && (isGrilled())) {
			itemView.setComponentDefaultQtd(component.getDefaultQuantity());
			itemView.setComponentMaxQtd(component.getMaxQuantity());
			itemView.setComponentMinQtd(component.getMinQuantity());
		}
		CustomParameters customParameters = product.getCustomParameters();
		if ((customParameters != null) && (customParameters.getParameter() != null)) {
			Iterator iterator = customParameters.getParameter().values().iterator();
			while (iterator.hasNext()) {
				Parameter parameter = (Parameter) iterator.next();
				itemView.addCustomParameter(parameter);
			}
		}
		if (itemView.getQuantityPromo() > 0) {
			int i = 0;
			while (i < promoQuantities.length) {
				itemView.setQuantityPromo(promoQuantities[i], i);
				i++;
			}
		}
		if (soldByType[3] > 0) {
			/*
			 * Apenas para apresentar atualmente quando o produto que entrou em
			 * promoção foi pedido
			 */
			itemView.setSoldByPromotion(soldByType[3]);
		}

		if (isGrilled()) {
			itemView.setQuantity(this.grilledQuantity);
		} else {
			itemView.setQuantity(getQuantity());
		}

		if (fullDetail) {
			fillDetails(itemView);
		}
		itemView.setForeignTotalPrice(this.foreignTotalAmount);
		itemView.setForeignUnitPrice((this.foreignTotalAmount.signum() != 0) ? this.foreignProductPrice
				: SystemHelper.ZERO);
		itemView.setForeignProductPrice(foreignProductPrice);
		return itemView;
	}

	private void fillDetails(ItemView itemView) {
		itemView.setUnitTax(getTaxUnitAmount(false));
		itemView.setPromoAmount(getPromoAmount(false));
		itemView.setCostInclusive(isCostInclusive());
	}

	/**
	 * Instancia um item, seus filhos de forma hierarquica. Nestes, podem estar
	 * presente filhos grelhados.
	 * 
	 * @param level
	 *            nível deste item.
	 * @return item.
	 */
	protected IItemView createHierarchicalItemView(int level) {

		IItemView itemView = createItemView();
		if ((getQuantity() == 0) && (isGrilled())) {
			itemView.setQuantity(grilledQuantity);
		} else {
			itemView.setQuantity(getQuantity());
		}
		itemView.setLevel(level);

		Iterator iterator = items.iterator();
		while (iterator.hasNext()) {
			TransactionItem item = (TransactionItem) iterator.next();
			if ((item.soldQuantity <= 0) && (!item.isGrilled())) {
				continue; // Grelhados são consideados
			}
			itemView.getItems().add(item.createHierarchicalItemView(level + 1));

		}
		return itemView;
	}

	/**
	 * Cria uma lista de itens sugeridos por este item. Ou seja, se existir produtos
	 * idênticos eles serão consolidados em um só produto.
	 * 
	 * pode conter por exemplo: Baconzitos do Big Mac e do PP
	 * @param list
	 *            lista de itens.
	 * @param level
	 *            nível em relação a designers
	 * @param fullDetail
	 *            true, se deve apresentar os detalhes do produto.
	 * @return nova lista de itens sugestivo.
	 */
	protected static List createConsolidatedViewItems(List list, int level, boolean fullDetail) {
		List newList = new ArrayList();
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			TransactionItem item = (TransactionItem) iterator.next();
			addConsolidatedItem(item, newList, level, 1, fullDetail);
		}
		Collections.sort(newList, ItemComparator.getInstance());
		return newList;
	}

	/**
	 * Adiciona, a partir deste visão sugestiva oferecida pelo usuário, o conjunto
	 * de produtos consolidados.
	 * 
	 * @param transactionItem
	 *            item a ser adicionado.
	 * @param viewItems
	 *            lista de itens
	 * @param level
	 *            nível do item
	 * @param suggestedQuantity
	 *            quantidade sugerida.
	 * @param fullDetail
	 *            true se deve apresentar os detalhes.
	 * @return true, se o item foi adicionado, false caso contrário.
	 */
	private static boolean addConsolidatedItem(TransactionItem transactionItem, List viewItems, int level,
			int suggestedQuantity, boolean fullDetail) {
		boolean addedItem = false;
		boolean addItem = true;
		boolean choiceHack = false;
		boolean onlyWithChildren = false; /* item só é apresentado se algum filho for adicionado */

		IItemView itemView = null;
		if ((transactionItem.isRawItem() == false) && (transactionItem.getQuantity() == 0)
				&& (transactionItem.voidQuantities[0] == 0)) {
			return false; // Descarta item == 0 não relacionado com Grilled ou Void
		}
		if (transactionItem.isChoice()) {
			if (transactionItem.isOpenedChoice()) { // Não pode ficar dentro
				/*
				 * Fica REQUERENDO Apresenta a choice para quem nao tem Grill
				 */
				itemView = transactionItem.buildItemView(fullDetail);
				addItem = false;
			} else {
				suggestedQuantity *= transactionItem.getQuantity();
				choiceHack = true;
			}
		}
		if (!transactionItem.isChoice()) {
			if (transactionItem.isGrilled()) {
				itemView = transactionItem.buildItemView(fullDetail);
				addItem = false;
			} else if (transactionItem.isCharged() || transactionItem.wasModified()) {
				itemView = transactionItem.buildItemView(fullDetail);
				itemView.setQuantity(itemView.getQuantity() * suggestedQuantity);
				suggestedQuantity = 1; // Sempre sera 1 porque ja esta multiplicado
			} else { // raw excepcional
				itemView = transactionItem.buildItemView(fullDetail);
				itemView.setLevel(level);
				onlyWithChildren = true;
			}
		}
		if (itemView != null) {
			if (transactionItem.getComponentType() == 4) {
				itemView.setAutoCondiment(true);
				itemView.setACDisplay(AutoCondimentDisplay.retrieveCondimentDisplay(transactionItem.getProduct()));
				onlyWithChildren = false;
			}
		}

		if (addItem) { /* Nao pode ficar diretamente no if */
			Iterator iterator = transactionItem.getItems().iterator();
			while (iterator.hasNext()) {
				TransactionItem item = (TransactionItem) iterator.next();

				if (choiceHack && (item.getQuantity() == 0)) {
					continue;
				}
				if (choiceHack) {
					addedItem |= addConsolidatedItem(item, viewItems, level, suggestedQuantity, fullDetail);
				} else {
					addedItem |= addConsolidatedItem(item, itemView.getItems(), level + 1, suggestedQuantity, fullDetail);
				}
			}
		}
		if ((itemView != null) && ((addedItem == true) || (onlyWithChildren == false))) {
			itemView.setLevel(level);
			viewItems.add(itemView);
			if ((SystemHelper.isDisplayOrderChronological() == 1) && (transactionItem.isValueMeal() == false) && (itemView.hasGrilledChild())) {
				/*
				 * Significa que o item tem outros filhos, e esta descriminado em quantidade
				 * viaja para o if acima. Para garantir que o
				 * Value Meal fique em cima de um grelhado individual terei que atualizar ele
				 */
				itemView.setDisplayOrder(itemView.getDisplayOrder() - 9);
			}
			addedItem = true;
		}
		return addedItem;
	}

	/**
	 * Visitador de itens.
	 * 
	 * @param transactionVisitor
	 *            visitador
	 */

	void visitItem(TransactionVisitor transactionVisitor) {
		if (transactionVisitor.startItem(this)) { // Recursividade
			Iterator iterator = items.iterator();
			while (iterator.hasNext()) {
				TransactionItem item = (TransactionItem) iterator.next();
				item.visitItem(transactionVisitor);
			}
			transactionVisitor.endItem(this);
		}
	}

	/**
	 * Indica se este item foi cobrado ou não. Valor atômico NÃO é cobrado
	 * 
	 * @return true, se este item deve ser cobrado;
	 */
	public boolean isCharged() {
		if (component == null) {
			return true;
		}
		return getQuantityCharged() != 0;
	}

	/**
	 * Indica se este item sofreu alteração em
	 * relação a quantidade padrão ou possui modificadores especiais.
	 * 
	 * @return true, caso foi modificado, false caso contrário.
	 */
	public boolean wasModified() {
		if (component == null) {
			return false;
		}
		return (component.getDefaultQuantity() != getQuantity()) || (specialModifiers > 0);
	}

	/**
	 * 
	 * Indica se este é um "pseudo-produto", ou seja, um item ATÔMICO.
	 * 
	 * @return true, caso seja um item ATOMICO;
	 */
	public boolean isRawItem() {
		return product.getProductClass() == 1;
	}

	/**
	 * Faz uma cópia deste item.
	 * 
	 * @param sequence
	 *            seqüência que deseja setar no novo item
	 * @return um novo item, baseado neste item.
	 */
	protected TransactionItem clone(int sequence) {
		TransactionItem transactionItem = new TransactionItem(this.product, sequence, this.dayOfWeek, this.timeOfDay,
				this.saleType, this.transaction);
		transactionItem.soldQuantity = this.soldQuantity;
		transactionItem.promoQuantities = this.promoQuantities.clone();
		transactionItem.voidQuantities = this.voidQuantities.clone();
		transactionItem.soldByType = this.soldByType.clone();
		transactionItem.defaultQuantity = this.defaultQuantity;
		transactionItem.maxQuantity = this.maxQuantity;
		transactionItem.minQuantity = this.minQuantity;
		transactionItem.component = this.component;
		transactionItem.costInclusive = this.costInclusive;
		transactionItem.nextChildSequence = this.nextChildSequence;
		transactionItem.modifiedAfterTotal = this.modifiedAfterTotal;
		transactionItem.orderTakingIndex = this.orderTakingIndex;
		transactionItem.productTax = this.productTax;
		transactionItem.dayPart = this.dayPart;
		transactionItem.componentType = this.componentType;

		transactionItem.unitDiscount = this.unitDiscount;
		transactionItem.taxUnitAmount = this.taxUnitAmount;
		transactionItem.productPrice = this.productPrice;
		transactionItem.totalAmounts = this.totalAmounts.clone();
		transactionItem.baseAmounts = this.baseAmounts.clone();
		transactionItem.taxAmounts = this.taxAmounts.clone();
		transactionItem.foreignProductPrice = this.foreignProductPrice;
		transactionItem.foreignTotalAmount = this.foreignTotalAmount;

		transactionItem.specialModifiers = this.specialModifiers;
		transactionItem.splitQuantity = this.splitQuantity;
		transactionItem.grilledQuantity = this.grilledQuantity;
		transactionItem.cloneChildren(this);
		return transactionItem;
	}

	/**
	 * Clonar os filhos do item informado.
	 * 
	 * @param transactionItem
	 *            item cujo filhos serão clonados.
	 */
	protected void cloneChildren(TransactionItem transactionItem) {
		if (transactionItem == null) {
			return;
		}
		this.items.clear();
		this.nextChildSequence = transactionItem.nextChildSequence;

		Iterator iterator = transactionItem.items.iterator();
		while (iterator.hasNext()) {
			TransactionItem transactionItemFl = (TransactionItem) iterator.next();
			items.add(transactionItemFl.clone(transactionItemFl.sequence));
		}
	}

	/**
	 * Faz uma cópia deste item. O item é clonado como se fosse o item do produto.
	 * 
	 * @param sequence
	 *            nova sequencia para o clone
	 * @return o clone, o como se fosse o item do produto.
	 */
	protected TransactionItem cloneAsProduct(int sequence) {
		TransactionItem transactionItem = clone(sequence);
		transactionItem.component = null;
		transactionItem.defaultQuantity = 0;
		transactionItem.costInclusive = false;
		transactionItem.refreshPrices();
		return transactionItem;
	}

	/**
	 * Obter a lista de itens (filhos), não modificável.
	 * 
	 * @return lista de Items
	 */
	public List getSummarizedItems() {
		return Collections.unmodifiableList(items);
	}

	/**
	 * Obter a lista de filhos deste produto.
	 * 
	 * @return lista de itens filho.
	 */
	public List getTransactionItems() {
		return getSummarizedItems();
	}

	/**
	 * Indica que este item está sendo grelhado.
	 * 
	 * @param beeingGrilled
	 *            true ou false
	 */
	protected void setBeeingGrilled(boolean beeingGrilled) {
		this.beingGrilled = beeingGrilled;
	}

	/**
	 * Obter a quantidade BOG associada a este item.
	 * 
	 * @return quantidade BOG.
	 */
	public int getBOGQuantity() {
		return bogQuantity;
	}

	/**
	 * Obter a quantidade promocional total deste item
	 * 
	 * @return quantidade promocional total
	 */
	public int getTotalPromoQuantity() {
		int qtd = 0;
		for (int i = 0; i < promoQuantities.length; i++) {
			qtd += promoQuantities[i];
		}
		return qtd;
	}

	/**
	 * Obter as quantidades dadas como promoção, por tipo de promoção.
	 * 
	 * @return quantidades promocionais, por tipo.
	 */
	public int[] getPromoQuantities() {
		int[] newArray = new int[promoQuantities.length];
		System.arraycopy(promoQuantities, 0, newArray, 0, promoQuantities.length);
		return newArray;
	}

	public void setPromoQuantities(int[] promoQuantities) {
		this.promoQuantities = new int[this.promoQuantities.length];
		System.arraycopy(promoQuantities, 0, this.promoQuantities, 0, this.promoQuantities.length);
	}

	/**
	 * Obter o imposto relacionado a este produto.
	 * 
	 * @return imposto
	 */
	public ITax getProductTax() {
		return productTax;
	}

	/**
	 * Indica se este item é cost inclusive.
	 * 
	 * @return true, se este item não é cobrado.
	 */
	public boolean isCostInclusive() {
		return costInclusive;
	}

	/**
	 * Indica se este item possui quantidade grelhada ou modificadores especiais.
	 * 
	 * @return true, o item é grilado
	 */
	public boolean isGrilled() {
		return (this.grilledQuantity != 0) || (this.specialModifiers != 0);
	}

	/**
	 * @return a quantidade mínima que este produto tem que ter.
	 */
	public int getMinQuantity() {
		return minQuantity;
	}

	/**
	 * Obter o valor do desconto total, caso não houver desconto aplicando o
	 * desconto será retornado zero.
	 * 
	 * @return valor do desconto total, caso não houver desconto aplicando o
	 *         desconto será retornado zero.
	 */
	public BigDecimal getDiscountTotalAmount() {
		return this.totalDiscount;
	}

	/**
	 * Obter o valor do desconto unitário
	 * 
	 * @return valor do desconto unitário
	 */
	public BigDecimal getDiscountUnitAmount() {
		return this.unitDiscount;
	}

	public void updateUnitDiscount(BigDecimal unitDiscount) {
		this.unitDiscount = unitDiscount;
	}

	/**
	 * Obter o valor promocional (preço unitário vezes a quantidade promocional),
	 * opcionalmente somando o dos filhos.
	 */
	public BigDecimal getPromoAmount(boolean full) {
		int qPromo = getTotalPromoQuantity();
		BigDecimal promoAmount = this.productPrice.multiply(BigDecimal.valueOf(qPromo));
		if (full) {
			Iterator it = items.iterator();
			while (it.hasNext()) {
				TransactionItem item = (TransactionItem) it.next();
				promoAmount = promoAmount.add(item.getPromoAmount(true));
			}
		}
		return promoAmount;
	}

	/**
	 * Obter o order summary que este item está associado, pode
	 * ser nULL.
	 * 
	 * @return resumo de venda.
	 */
	public IOrderSummary getOrderSummary() {
		return transaction;
	}

	/**
	 * Obter a quantidade promocional por TIPO DE PROMOÇÃO
	 * 
	 * @param promoType
	 *            tipo de promoção
	 * @return quantidade promocional por TIPO DE PROMOÇÃO
	 */
	
	public int getPromoQuantityByType(int promoType) {
		if ((promoType >= promoQuantities.length) || (promoType < 0)) {
			return -1;
		}
		return promoQuantities[promoType];
	}

	/**
	 * Obter o preço unitário antes dos descontos
	 * 
	 * @return preço unitário antes dos descontos
	 */
	public BigDecimal getProductPrice() {
		return this.productPrice;
	}

	/**
	 * Informa o preço unitário do produto antes dos descontos e o preço total sem
	 * descontos e (taxa)
	 * 
	 * @param productPrice
	 *            preço unitário
	 * @param taxPrice
	 *            taxa
	 * @param currentQuantity
	 *            multiplicador da quantidade (0 equivale a 1)
	 */
	public void setProductPrice(BigDecimal productPrice, BigDecimal taxPrice, int currentQuantity) {
		this.productPrice = productPrice;
		this.taxAmounts[0] = taxPrice;
		this.taxAmounts[1] = taxPrice;
		this.baseAmounts[0] = productPrice.multiply(new BigDecimal(soldQuantity - splitQuantity));
		this.baseAmounts[1] = productPrice;
		this.totalAmounts[0] = productPrice.multiply(new BigDecimal((soldQuantity - splitQuantity)
				* (currentQuantity == 0 ? 1 : currentQuantity)));
		this.totalAmounts[1] = productPrice.multiply(new BigDecimal((soldQuantity
				- splitQuantity - getTotalPromoQuantity())
				* (currentQuantity == 0 ? 1 : currentQuantity)));
	}

	protected void incrementGrilledQuantity(int quantity) {
		this.grilledQuantity += quantity;
		incrementSoldQuantity(quantity);
	}

	/**
	 * Atualiza o valor do desconto total deste item
	 */
	public void updateTotalDiscount(BigDecimal totalDiscount) {
		this.totalDiscount = totalDiscount;
	}

	/**
	 * Zerar todos os desconto deste produto
	 */
	protected void clearDiscount() {
		this.unitDiscount = SystemHelper.ZERO;
		this.totalDiscount = SystemHelper.ZERO;
		this.baseAmounts[2] = SystemHelper.ZERO;
		this.totalAmounts[2] = SystemHelper.ZERO;
		this.taxAmounts[2] = SystemHelper.ZERO;
		Iterator iterator = items.iterator();
		while (iterator.hasNext()) {
			TransactionItem transactionItem = (TransactionItem) iterator.next();
			transactionItem.clearDiscount();
		}
	}

	protected int getSplitQuantity() {
		return splitQuantity;
	}

	/**
	 * Indica se este item deve ter um display explosivo.
	 */
	protected boolean canBeExploded() {
		if (product.getCustomParameters() == null) {
			return true;
		}
		return product.getCustomParameters().getParameter(strings[5], strings[6]).equals(strings[6]);
	}

	/**
	 * @return As informações deste item.
	 */
	public String toString() {
		StringBuffer stringBuffer = new StringBuffer();
		itemString(stringBuffer, 0);
		return stringBuffer.toString();
	}

	/**
	 * Escreve as informações deste item, bem como seus filhos.
	 * 
	 * @param stringBuffer
	 *            buffer utilizado como memória
	 * @param level
	 *            nível de indentação
	 */
	protected void itemString(StringBuffer stringBuffer, int level) {
		for (int i = 0; i < level; i++) {
			stringBuffer.append(strings[0]);

		}
		if ((getQuantity() == 0) && (isGrilled())) {
			stringBuffer.append(grilledQuantity);
		} else {
			stringBuffer.append(getQuantity());
		}
		if ((product != null) && (product.getProductName() != null) && (product.getProductName().getShortName() != null)) {
			stringBuffer.append(" ");
			stringBuffer.append(product.getProductName().getShortName());
		}
		stringBuffer.append(strings[3]).append(this.productCode).append(strings[1]);
		stringBuffer.append(strings[2]).append(getTotalAmount(1));
		if (getTotalPromoQuantity() > 0) {
			int i = 0;
			while (i < promoQuantities.length) {
				if (promoQuantities[i] > 0) {
					stringBuffer.append(" ").append(promoQuantities[i]).append("").append(i);
				}
				i++;
			}
		}
		stringBuffer.append("\n");
		Iterator iterator = items.iterator();
		while (iterator.hasNext()) {
			TransactionItem item = (TransactionItem) iterator.next();
			if ((item.soldQuantity <= 0) && (!item.isGrilled())) {
				continue;
			}
			item.itemString(stringBuffer, level + 1);
		}
	}

	public void updateTotalAmount(BigDecimal value, int type) {
		if ((type < 0) || (type >= totalAmounts.length)) {
			return;
		}
		this.totalAmounts[type] = value;
	}

	public void updateTotalBaseAmount(BigDecimal value, int type) {
		if ((type < 0) || (type >= baseAmounts.length)) {
			return;
		}
		this.baseAmounts[type] = value;
	}

	public void updateTotalTaxAmount(BigDecimal value, int type) {
		if ((type < 0) || (type >= baseAmounts.length)) {
			return;
		}
		this.taxAmounts[type] = value;
	}

	public void updateForeignTotalAmount(BigDecimal foreignValue) {
		this.foreignTotalAmount = foreignValue;
	}

	/**
	 * Obter o preço total após os descontos
	 * 
	 * @return preço total após os descontos
	 */
	public BigDecimal getAfterDiscountBaseAmount() {
		if (totalDiscount.signum() == 0) {
			return this.baseAmounts[1];
		}
		return this.baseAmounts[2];
	}

	public BigDecimal getAfterDiscountTaxAmount() {
		if (totalDiscount.signum() == 0) {
			return this.taxAmounts[1];
		}
		return this.taxAmounts[2];
	}

	public BigDecimal getAfterDiscountTotalAmount() {
		if (totalDiscount.signum() == 0) {
			return this.totalAmounts[1];
		}
		return this.totalAmounts[2];
	}

	public BigDecimal getBeforeDiscountBaseAmount() {
		return this.baseAmounts[1];
	}

	public BigDecimal getBeforeDiscountTaxAmount() {
		return this.taxAmounts[1];
	}

	public BigDecimal getBeforeDiscountTotalAmount() {
		return this.totalAmounts[1];
	}

	public BigDecimal getBeforePromoBaseAmount() {
		return this.baseAmounts[0];
	}

	public BigDecimal getBeforePromoTaxAmount() {
		return this.taxAmounts[0];
	}

	public BigDecimal getBeforePromoTotalAmount() {
		return this.totalAmounts[0];
	}

	/**
	 * Obter o preço total do item em um certo estágio
	 * 
	 * @param phase
	 *            fase
	 * @return preço total
	 */
	public BigDecimal getTotalAmount(int phase) {
		if ((phase < 0) || (phase >= baseAmounts.length)) {
			return SystemHelper.ZERO;
		}
		return this.totalAmounts[phase];
	}

	/**
	 * Obter o valor base do item em um certo estágio
	 * 
	 * @param phase
	 *            fase
	 * @return valor base
	 */
	public BigDecimal getBaseAmount(int phase) {
		if ((phase < 0) || (phase >= baseAmounts.length)) {
			return SystemHelper.ZERO;
		}
		return this.baseAmounts[phase];
	}

	public BigDecimal getTaxAmount(int phase) {
		if ((phase < 0) || (phase >= baseAmounts.length)) {
			return SystemHelper.ZERO;
		}
		return this.taxAmounts[phase];
	}
	

	public int getTaxId() {
		return Integer.parseInt(productTax.getEntry());
	}

	public int getDisplayOrder() {
		return product.getDisplayOrder();
	}

	public int getFamilyGroup() {
		return product.getFamilyGroup();
	}

	public int getProductClass() {
		return product.getProductClass();
	}

	/**
	 * Obtem o "Day Part"atual do produto, calculado durante a construção do Item.
	 */
	public int getDayPart() {
		return dayPart;
	}

	private int computeDayPart() {
		if (2 == product.getDayPartCode() && transaction != null) {
			if (transaction.isBreakfastSale()) {
				return 0;
			} else {
				return 1;
			}
		} else
			return product.getDayPartCode();
	}

	public PriceList getPriceList() {
		if (this.component != null) {
			if (this.component.getPriceList() != null) {
				return this.component.getPriceList();
			}
		}
		return product.getPriceList();
	}

	/**
	 * Primeira etapa da decodificação das strings da tabela estática.
	 */
	private static char[] toChars(String encoded) {
		char[] chars = encoded.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x47;
		}
		return chars;
	}

	/**
	 * Segunda etapa da decodificação: aplica a chave XOR e gera a string.
	 */
	private static String fromChars(char[] chars) {
		int len = chars.length;
		for (int i = 0; i < len; i++) {
			switch (i % 5) {
			case 0:
				chars[i] ^= 0x7a;
				break;
			case 1:
				chars[i] ^= 0x4c;
				break;
			case 2:
				chars[i] ^= 0x49;
				break;
			case 3:
				chars[i] ^= 0x15;
				break;
			default:
				chars[i] ^= 0x47;
				break;
			}
		}
		return (new String(chars)).intern();
	}
}
