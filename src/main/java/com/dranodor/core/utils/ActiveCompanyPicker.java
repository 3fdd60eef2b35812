/*
 * Keeps an ordered list of companies and steps through it in a loop, so a caller can move forward
 * or back from the current company and wrap at either end.
 */
package com.dranodor.core.utils;

import com.dranodor.core.companies.Company;

import java.util.ArrayList;
import java.util.List;

public class ActiveCompanyPicker {
    private List<Company> companies = new ArrayList();

    public ActiveCompanyPicker() {
    }

    public int getCount() {
        return this.companies.size();
    }

    public void clear() {
        this.companies.clear();
    }

    public void add(Company c) {
        this.companies.add(c);
    }

    /**
     * A null company, or one not in the list (indexOf gives -1, plus one is 0), returns the first
     * element. An empty list throws IndexOutOfBoundsException.
     */
    public Company getNext(Company curCompany) {
        if (curCompany == null) {
            return this.companies.get(0);
        } else {
            int idx = this.companies.indexOf(curCompany);
            ++idx;
            return idx >= this.companies.size() ? this.companies.get(0) : this.companies.get(idx);
        }
    }

    public Company getPrev(Company curCompany) {
        if (curCompany == null) {
            return this.companies.get(0);
        } else {
            int idx = this.companies.indexOf(curCompany);
            --idx;
            // An unknown company gives -1 minus one, which is -2, so the last element is returned.
            return idx < 0 ? this.companies.get(this.companies.size() - 1) : this.companies.get(idx);
        }
    }
}
